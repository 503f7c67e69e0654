/*
 * Jackson serializer that writes Timestamp values as text in one fixed pattern and hands any other
 * value to the generator's default handling.
 */
package com.valdador.pwfl.archive;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class IndexInfoObjectSerializer extends JsonSerializer<Object> {
    /**
     * One instance shared by all calls; the pattern drops milliseconds and formats in the JVM
     * default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void serialize(Object o, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        if (o instanceof Timestamp timeStampValue) {
            String formattedDate;
            // SimpleDateFormat keeps mutable state, so concurrent format calls on this shared
            // instance must be serialized.
            synchronized (dateFormat) {
                formattedDate = dateFormat.format(timeStampValue);
            }
            jsonGenerator.writeString(formattedDate);
        } else {
            jsonGenerator.writeObject(o);
        }
    }
}
