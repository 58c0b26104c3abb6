package com.bridalio.appinfrastructure.utilities;

/**
 * Exception indicating a failure in a chain of Computations.
 */
public class ComputationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ComputationException(Throwable cause) {
		super(cause);
	}
}
