package com.valdador.pwfl.util;

import com.valdador.pwfl.search.SortDirection;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * Orders DTOs by one property, read through its getter (getX/isX) or, for records, its accessor
 * (x()); a property given with withSupport is read by its function instead. Values compare by
 * their natural order, strings ignoring case when asked; empty values come last in ascending
 * order, first in descending.
 */
public final class DtoComparator<T> implements Comparator<T> {

	private final Class<T> type;
	private final String property;
	private final SortDirection direction;
	private boolean ignoreCase;
	private final Map<String, Function<? super T, ?>> supports = new HashMap<>();
	private Function<? super T, ?> reader;

	private DtoComparator(Class<T> type, String property, SortDirection direction) {
		this.type = type;
		this.property = property;
		this.direction = direction;
	}

	public static <T> DtoComparator<T> of(Class<T> type, String property, SortDirection direction) {
		return new DtoComparator<>(type, property, direction);
	}

	public DtoComparator<T> withIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
		return this;
	}

	public DtoComparator<T> withSupport(String supportedProperty, Function<? super T, ?> valueFunction) {
		supports.put(supportedProperty, valueFunction);
		reader = null;
		return this;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(T first, T second) {
		if (property == null) {
			// no property asked for: the order as given
			return 0;
		}
		Object a = first == null ? null : reader().apply(first);
		Object b = second == null ? null : reader().apply(second);
		int result;
		if (a == null || b == null) {
			result = a == b ? 0 : a == null ? 1 : -1;
		} else if (ignoreCase && a instanceof String && b instanceof String) {
			result = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
		} else {
			result = ((Comparable) a).compareTo(b);
		}
		return direction == SortDirection.DESC ? -result : result;
	}

	private Function<? super T, ?> reader() {
		if (reader == null) {
			reader = supports.containsKey(property) ? supports.get(property) : accessor();
		}
		return reader;
	}

	private Function<T, Object> accessor() {
		for (String name : new String[] { "get" + StringUtils.capitalize(property), "is" + StringUtils.capitalize(property), property }) {
			try {
				Method method = type.getMethod(name);
				method.setAccessible(true); // the DTO's class need not be public
				return dto -> {
					try {
						return method.invoke(dto);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException("Cannot read " + property + " of " + type.getName(), e);
					}
				};
			} catch (NoSuchMethodException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("No property [" + property + "] in " + type.getName());
	}
}
