/*
 * Supplies method arguments from objects given at construction, matched by type. shouldBind looks
 * for a registered class assignable to the parameter type and caches that class's object under the
 * type. bind then returns the cached object, so it must follow shouldBind.
 */
package com.valdador.pwfl.component.support;

import com.google.common.collect.Maps;

import java.util.Map;

public class InstanceBinder implements ParameterBinder {

	private final Map<Class<?>, Object> map = Maps.newHashMap();
	private final Map<Class<?>, Object> instanceMap = Maps.newHashMap();

	public InstanceBinder(Object... instances) {
		for (Object instance : instances) {
			// An EmptyInstance registers its type with a null value, so that type binds as null.
			if (instance instanceof EmptyInstance)
				map.put(((EmptyInstance) instance).getType(), null);
			else
				map.put(instance.getClass(), instance);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valdador.pwfl.component.support.ParameterBinder#shouldBind(int, java.lang.Class, com.valdador.pwfl
	 * .component.support.InvocableMethod)
	 */
	@Override
	public boolean shouldBind(int index, Class<?> type, InvocableMethod method) {
		// When several registered classes fit, hash order decides which one is used.
		for (Class<?> clazz : map.keySet()) {
			if (type.isAssignableFrom(clazz)) {
				instanceMap.put(type, map.get(clazz));
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valdador.pwfl.component.support.ParameterBinder#bind(int, java.lang.Class, com.valdador.pwfl
	 * .component.support.InvocableMethod)
	 */
	@Override
	public Object bind(int index, Class<?> type, InvocableMethod method) {
		return instanceMap.get(type);
	}

}
