/*
 * Lets a caller ask whether a binder supplies a parameter, then fetch that parameter's value.
 */
package com.valdador.pwfl.component.support;

public interface ParameterBinder {

	public boolean shouldBind(int index, Class<?> type, InvocableMethod method);

	public Object bind(int index, Class<?> type, InvocableMethod method);

}
