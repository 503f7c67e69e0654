/*
 * Models an array of some element type and hands per-element reading, JSON mapping and string
 * parsing to that element type. The Java class comes from the runtime class of the default value,
 * so of() supplies an empty array of the element's Java class. JSON conversion requires the
 * element type to be JsonSerializable, and this is checked on every call.
 */
package com.valdador.pwfl.core.type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.NullNode;
import com.valdador.pwfl.core.type.support.JsonSerializable;

import java.lang.reflect.Array;

import org.springframework.util.Assert;

public class ArrayType<T> extends TypeBase<T[]> implements JsonSerializable<T[]> {
	
	Type<T> elementType;

	ArrayType(final Type<T> elementType, final T[] defaultValue) {
		super(arrayType(defaultValue), defaultValue);
		setForceInstanceWhenReading(false);
		this.elementType = elementType;
	}
	
	static <T> ArrayType<T> of(final Type<T> elementType) {
		return new ArrayType<>(elementType, emptyArray(elementType.javaType()));
	}

	@Override
	public final String name() {
		return this.elementType.name() + "[]";
	}
	
	public final Type<T> getElementType() {
		return this.elementType;
	}
	
	@Override
	public boolean isInstance(Class<?> type) {
		// Matches only array classes whose component class the element type accepts.
		return type.isArray() && elementType.isInstance(type.getComponentType());
	}
	
	@Override
	protected <I, O> O doReadAs(I value, Class<I> in, Class<O> out) {
		int length = Array.getLength(value);
		Object result = Array.newInstance(out.getComponentType(), length);
		for (int i = 0; i < length; i++) {
			Array.set(result, i, elementType.readAs(Array.get(value, i), out.getComponentType()));
		}
		return (O) result;
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T[]> arrayType(T[] array) {
		return (Class<T[]>) array.getClass();
	}
	
	private static <T> T[] emptyArray(Class<T> componentClass) {
		return (T[]) Array.newInstance(componentClass, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public JsonNode serializeJson(T[] value) {
		// The check runs before the null test, so a non-serializable element type fails even when
		// the value is null.
		assertElementTypeSerializable();
		if (value == null) {
			return NullNode.getInstance();
		}
		JsonSerializable<T> serializer = (JsonSerializable<T>) elementType;
		ArrayNode arrayNode = new ArrayNode(JsonNodeFactory.instance);
		for (T item : value) {
			arrayNode.add(serializer.serializeJson(item));
		}
		return arrayNode;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T[] deserializeJson(JsonNode json) {
		// A JSON null gives null. Any other node is cast to ArrayNode, and the result array has
		// one slot per item, using this type's component class.
		assertElementTypeSerializable();
		if (json.isNull()) {
			return null;
		}
		JsonSerializable<T> serializer = (JsonSerializable<T>) elementType;
		ArrayNode items = (ArrayNode) json;
		T[] result = (T[]) Array.newInstance(javaType().getComponentType(), items.size());
		for (int i = 0; i < result.length; i++) {
			result[i] = serializer.deserializeJson(items.get(i));
		}
		return result;
	}

	private void assertElementTypeSerializable() {
		Assert.state(elementType instanceof JsonSerializable, 
			"Array elements type must implement " + JsonSerializable.class.getName() + " interface");
	}

	@Override
	public T[] convert(String value) {
		if(value == null || value.equals("")) {
			return null;
		}
		String[] splittedValues = value.split(";");
		T[] result = (T[]) Array.newInstance(elementType.javaType(), splittedValues.length);
		for(int i = 0; i < splittedValues.length; i++) {
			result[i] = elementType.convert(splittedValues[i]);
		}
		return result;
	}
	
}
