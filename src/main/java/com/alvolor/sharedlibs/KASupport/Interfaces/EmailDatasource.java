package com.alvolor.sharedlibs.KASupport.Interfaces;

/**
 * Gives a help gear the address its support email goes to.
 */
public interface EmailDatasource {
    String getEmail();
}
