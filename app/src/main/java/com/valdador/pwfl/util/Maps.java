package com.valdador.pwfl.util;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Helpers for streams of map entries. Unlike Map.entry, the entries made here may hold null values.
 */
public final class Maps {

	private Maps() {
	}

	public static <K, V> Map.Entry<K, V> entry(K key, V value) {
		return new AbstractMap.SimpleEntry<>(key, value);
	}

	/**
	 * Maps the value of an entry and keeps its key.
	 */
	public static <K, V, R> Function<Map.Entry<K, V>, Map.Entry<K, R>> entryV(Function<? super V, ? extends R> mapper) {
		return e -> entry(e.getKey(), mapper.apply(e.getValue()));
	}

	/**
	 * Folds key and value of an entry into one result.
	 */
	public static <K, V, R> Function<Map.Entry<K, V>, R> entryFold(BiFunction<? super K, ? super V, ? extends R> folder) {
		return e -> folder.apply(e.getKey(), e.getValue());
	}

	public static <K, V> Consumer<Map.Entry<K, V>> consumeEntries(BiConsumer<? super K, ? super V> consumer) {
		return e -> consumer.accept(e.getKey(), e.getValue());
	}

	/**
	 * Collects entries into a map in encounter order; null values are not allowed, a duplicate key
	 * fails.
	 */
	public static <K, V> Collector<Map.Entry<K, V>, ?, Map<K, V>> toMap() {
		return Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> {
			throw new IllegalStateException("Duplicate key");
		}, LinkedHashMap::new);
	}

	/**
	 * Collects entries into a map in encounter order, keeping null values; a later duplicate key
	 * wins.
	 */
	public static <K, V> Collector<Map.Entry<K, V>, ?, Map<K, V>> toNullableMap() {
		return Collector.of(LinkedHashMap::new, (m, e) -> m.put(e.getKey(), e.getValue()), (a, b) -> {
			a.putAll(b);
			return a;
		});
	}

	/**
	 * A new map with the same keys, in the same order, and each value converted.
	 */
	public static <K, V, R> Map<K, R> mapValues(Map<K, V> map, BiFunction<? super K, ? super V, ? extends R> mapper) {
		Map<K, R> result = new LinkedHashMap<>();
		map.forEach((k, v) -> result.put(k, mapper.apply(k, v)));
		return result;
	}
}
