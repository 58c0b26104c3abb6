/*
 * Unchecked wrapper carrying any throwable as its cause, needing no throws clause.
 */
package com.bridalio.vault.service.scheduling;

public class RuntimeSchedulerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RuntimeSchedulerException(Throwable e) {
        super(e);
    }
}
