package com.bridalio.appinfrastructure.utilities;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Computation is meant to be a reasonably simple monad used for chained computations 
 * that may throw RuntimeException.
 */
public class Computation<T> {
	
	private final T value;
	private final RuntimeException exception; 
	
	private Computation(T value, RuntimeException exception) {
		this.value = value;
		this.exception = exception;
	}

	public static <T> Computation<T> value(T value) {
		return new Computation<T>(value, null);
	}

	public <F> Computation<F> flatMap(Function<T, Computation<F>> function) {
		// Once failed, later functions never run and the first exception is carried forward
		// unchanged.
		if (exception != null) {
			return new Computation<F>(null, exception);
		} else {
			try {
				return function.apply(value);
			} catch (RuntimeException e) {
				return new Computation<F>(null, e);

			}
		}
	}

	public static <T, F> Function<T, Computation<F>> toComputation(Function<T, F> function) {
		return t -> value(function.apply(t));
	}

	public <F> Computation<F> map(Function<T, F> function) {
		return this.flatMap(toComputation(function));
	}

	/**
	 * Same as map.
	 */
	public <F> Computation<F> compute(Function<T, F> function) {
		return this.map(function); 
	}


	/**
	 * Return the result of this computation. Throws ComputationException wrapping the
	 * original RuntimeException if the computation failed.
	 */	
	public T getResult() {
		if (this.exception != null) {
			
			// The result type is inferred as ComputationException, so it must be unchecked for
			// this method to compile without a throws clause.
			return this.getResult(ComputationException::new);
			
		} else {
			return this.value;
		}
	}

	/**
	 * Return the result of this computation. Throws the exception produced by the given
	 * translation of the original RuntimeException if the computation failed.
	 */	
	public <E extends Exception> T getResult(Function<RuntimeException, E> exceptionTranslation) throws E {
		if (this.exception != null) {
			throw exceptionTranslation.apply(exception);
		} else {
			return this.value;
		}
	}
	
	public boolean failed() {
		return this.exception != null;
	}
	
	public T orNull() {
		return failed()?null:value;
	}
	
	public T orElse(T other) {
		// A success holding null also yields the fallback here, unlike orNull.
		if (failed() || value==null) {
			return other;
		} else {
			return value;
		}
	}

	public T orElseGet(Supplier<T> supplier) {
		// The supplier is called only when the fallback is needed.
		return (failed() || value == null) ? supplier.get() : value;
	}

}
