/*
 * Holds the username of a message's sender, fixed at construction.
 */
package com.alvolor.helpchatter;

public class Sender {
    private String username;

    public Sender(String username){
        this.username = username;
    }

    public String getUsername(){
        return this.username;
    }
}
