/*
 * Holds the text fields of a Facebook post and can turn them into a parameter Bundle.
 * bundleValue() copies only the fields that are not null. It stores pictureUrl under the key
 * "picture" and each other field under its own name. shareOnFacebook reads only getLink().
 */
package com.alvolor.kaFacebookManager;

import android.os.Bundle;

public class kaFacebookRequestPost {
    private String name;
    private String description;
    private String pictureUrl;
    private String link;
    private String message;
    private String caption;

    /**
     * A post with no fields set yields an empty Bundle. The setters do no checks, so any field may
     * be null here.
     */
    public Bundle bundleValue(){
        Bundle bundle = new Bundle();
        if(this.name != null){
            bundle.putString("name", this.name);
        }
        if(this.description != null){
            bundle.putString("description", this.description);
        }
        if(this.pictureUrl != null){
            bundle.putString("picture", this.pictureUrl);
        }
        if(this.link != null){
            bundle.putString("link", this.link);
        }
        if(this.message != null){
            bundle.putString("message", this.message);
        }
        if(this.caption != null){
            bundle.putString("caption", this.caption);
        }
        return bundle;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setCaption(String caption){
        this.caption = caption;
    };
    public void setDescription(String description) {
        this.description = description;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public void setMessage(String message){
        this.message = message;
    }
    public void setName(String name){
        this.name = name;
    }
    public void setPictureUrl(String pictureUrl){
        this.pictureUrl = pictureUrl;
    }
}
