package com.alvolor.sharedlibs.purchasing.googleplay.util;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an associated
 * IabResult (an error).
 */
public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult r) {
        this(r,null);
    }
    public IabException(IabResult r, Exception cause) {
        // The message comes from r, so r must not be null.
        super(r.getMessage(), cause);
        result = r;
    }

    /**
     * Wraps the raw response code and message in a new IabResult.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return result; }
}
