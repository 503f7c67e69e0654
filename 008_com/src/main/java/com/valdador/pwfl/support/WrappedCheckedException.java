package com.valdador.pwfl.support;

import org.springframework.core.NestedExceptionUtils;
import org.springframework.util.Assert;

/**
 * Exception that wraps checked {@link Exception} in an instance of {@link RuntimeException}.
 * 
 * <p>
 * Useful whenever checked exceptions should be wrapped for transaction management purposes.
 * </p>
 */
public class WrappedCheckedException extends RuntimeException {

	private final Exception wrapped;
	
	/**
	 * The cause is passed to super first, and null is rejected straight after.
	 */
	public WrappedCheckedException(Exception exception) {
		super(exception);
		Assert.notNull(exception, "Wrapped checked Exception must not be null");
		this.wrapped = exception;
	}
	
	public Exception getWrappedException() {
		return wrapped;
	}
	
	@Override
	public String getMessage() {
		// The message always carries the fixed prefix plus the wrapped exception's details.
		return NestedExceptionUtils.buildMessage("Wrapped checked exception", wrapped);
	}
}
