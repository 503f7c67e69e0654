package com.valdador.pwfl.core.type;

/**
 * A type which can return a result of it's evaluation/computation.
 */
public interface EvaluableType<T> extends Type<T> {

	/**
	 * The type that evaluate returns for this particular value.
	 */
	Type<?> evaluatedType(T value);

	<V> V evaluate(T value);

}
