/*
 * Lets Gson handle a polymorphic base type. registerSubtype fills two mirrored maps between labels
 * and subtypes, and when Gson asks for an adapter for exactly the base type, create builds one
 * delegate adapter per registered subtype. Reading parses the whole JSON value, picks the delegate
 * by the label field and decodes the tree with it; writing picks the delegate by the value's
 * runtime class, encodes to a tree and puts the label first. Subtypes must be registered before
 * Gson first asks for that adapter, because create copies the delegates at that moment and a later
 * subtype has none in it.
 */
package com.valdador.pwfl.core.type.support;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a base type and its subtypes through Gson, told apart by a label field: each
 * subtype is registered under its label; an object is written with its class's label in that field
 * (kept when the object has a field of that name already) and read as the subtype its label names.
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

	private final Class<?> baseType;
	private final String typeFieldName;
	/**
	 * Kept as mirror images by registerSubtype, so each label names one subtype and each subtype
	 * has one label; registration order is kept.
	 */
	private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
	private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

	private RuntimeTypeAdapterFactory(Class<?> baseType, String typeFieldName) {
		if (baseType == null || typeFieldName == null) {
			throw new NullPointerException();
		}
		this.baseType = baseType;
		this.typeFieldName = typeFieldName;
	}

	public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
		return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName);
	}

	/** Registers the subtype under the label; a label or subtype registered already is refused. */
	public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
		// Both maps are checked before either is written, so a refused registration leaves neither
		// changed.
		if (type == null || label == null) {
			throw new NullPointerException();
		}
		if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
			throw new IllegalArgumentException("types and labels must be unique");
		}
		labelToSubtype.put(label, type);
		subtypeToLabel.put(type, label);
		return this;
	}

	@Override
	public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
		// Exact raw type match: a request for a subtype itself gets null here and Gson tries its
		// other factories, so only values declared as the base type get the label treatment.
		if (type.getRawType() != baseType) {
			return null;
		}
		Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
		Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
		for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
			// getDelegateAdapter skips this factory, so the delegate for a subtype never loops
			// back into this adapter.
			TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
			labelToDelegate.put(entry.getKey(), delegate);
			subtypeToDelegate.put(entry.getValue(), delegate);
		}

		return new TypeAdapter<R>() {
			@Override
			public R read(JsonReader in) throws IOException {
				// The whole value is parsed into a tree first, because the label field may come
				// after the other fields.
				JsonElement element = Streams.parse(in);
				if (element.isJsonNull()) {
					return null;
				}
				// A value that is not a JSON object, such as an array or a bare string, fails in
				// getAsJsonObject before any label is read.
				JsonElement labelElement = element.getAsJsonObject().get(typeFieldName);
				if (labelElement == null || labelElement.isJsonNull()) {
					throw new JsonParseException("cannot deserialize " + baseType
							+ " because it does not define a field named " + typeFieldName);
				}
				String label = labelElement.getAsString();
				@SuppressWarnings("unchecked")
				TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
				if (delegate == null) {
					throw new JsonParseException("cannot deserialize " + baseType + " subtype named " + label
							+ "; did you forget to register a subtype?");
				}
				return delegate.fromJsonTree(element);
			}

			@Override
			public void write(JsonWriter out, R value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}
				Class<?> srcType = value.getClass();
				// Lookup is by exact class: an instance of an unregistered subclass of a
				// registered subtype finds no delegate and fails below.
				String label = subtypeToLabel.get(srcType);
				@SuppressWarnings("unchecked")
				TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
				if (delegate == null) {
					throw new JsonParseException("cannot serialize " + srcType.getName()
							+ "; did you forget to register a subtype?");
				}
				// Fails if the delegate writes anything other than a JSON object, since the label
				// needs an object to live in.
				JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
				JsonElement own = object.get(typeFieldName);
				// If the subtype already wrote a non-null field of that name, its own value stays
				// and no label is added; otherwise the label goes first. Example: with label field
				// type, label circle and delegate output {"r":2}, the result is
				// {"type":"circle","r":2}.
				if (own == null || own.isJsonNull()) {
					JsonObject clone = new JsonObject();
					clone.add(typeFieldName, new JsonPrimitive(label));
					for (Map.Entry<String, JsonElement> e : object.entrySet()) {
						// Leaves out a JSON null the delegate wrote under the label's name, so it
						// cannot overwrite the label just added.
						if (!e.getKey().equals(typeFieldName)) {
							clone.add(e.getKey(), e.getValue());
						}
					}
					object = clone;
				}
				Streams.write(object, out);
			}
		}.nullSafe();
	}
}
