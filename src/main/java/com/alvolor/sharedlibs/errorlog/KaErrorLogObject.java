package com.alvolor.sharedlibs.errorlog;

/**
 * An object whose contents KaErrorLog.logErrorWithObject adds to an error report.
 */
public interface KaErrorLogObject {
    /**
     * @return The object's contents as text for the report
     */
    String objectStringify();
}
