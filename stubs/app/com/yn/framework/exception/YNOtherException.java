// Stands in for the com.yn.framework library (the app's UI/network framework, not served): a small working replacement.
package com.yn.framework.exception;

import com.yn.framework.system.BuildConfig;

/**
 * Reports an unexpected exception: it is always logged; outside the production environment it
 * is thrown again so the fault shows.
 */
public class YNOtherException extends RuntimeException {

    public YNOtherException(Throwable cause) {
        super(cause);
    }

    public void throwException() {
        printStackTrace();
        if (!BuildConfig.ENVIRONMENT) {
            throw this;
        }
    }
}
