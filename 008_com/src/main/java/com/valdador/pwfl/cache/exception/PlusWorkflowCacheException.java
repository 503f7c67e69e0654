/*
 * Exception for cache failures, extending ServiceException and passing either a message alone or a
 * message with its cause to the parent.
 */
package com.valdador.pwfl.cache.exception;

import com.valdador.pwfl.util.exception.ServiceException;

public class PlusWorkflowCacheException extends ServiceException {

    public PlusWorkflowCacheException(String message) {
        super(message);
    }

    public PlusWorkflowCacheException(String message, Throwable cause) {
        super(message, cause);
    }

}
