/*
 * Unchecked exception that wraps any throwable, handing it to RuntimeException as the cause.
 */
package com.bridalio.appinfrastructure.scheduling;

public class RuntimeSchedulerException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    public RuntimeSchedulerException(Throwable e) {
        super(e);
    }
    
}
