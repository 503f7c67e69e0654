package com.valdador.pwfl.audit.builder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Collects the parameters of an audit entry in the order they are given. A parameter given with
 * its old and new value records "old > new" when the value changed, the value itself otherwise.
 */
public class AuditParamsBuilder {

	private final Map<String, Object> params = new LinkedHashMap<>();

	public AuditParamsBuilder param(String name, Object value) {
		params.put(name, value);
		return this;
	}

	public AuditParamsBuilder param(String name, Object oldValue, Object newValue) {
		params.put(name, Objects.equals(oldValue, newValue) ? newValue : oldValue + " > " + newValue);
		return this;
	}

	/**
	 * As the old and new value, with the separator between them instead of " > " (for values of
	 * several lines).
	 */
	public AuditParamsBuilder param(String name, Object oldValue, Object newValue, String separator) {
		params.put(name, Objects.equals(oldValue, newValue) ? newValue : oldValue + separator + newValue);
		return this;
	}

	public AuditParamsBuilder params(Map<String, ?> values) {
		params.putAll(values);
		return this;
	}

	public Map<String, Object> build() {
		return new LinkedHashMap<>(params);
	}
}
