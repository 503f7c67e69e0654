/*
 * Models a task parameter value that arrives in JSON either as one string or as a list of them.
 * Jackson reads the valueType property to pick the subtype, "single" or "array". isArray lets
 * callers cast without instanceof. A single value may carry file metadata with an id and a name,
 * which file parameters use to refer to stored files.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "valueType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ParameterValue.SingleValue.class, name = "single"),
        @JsonSubTypes.Type(value = ParameterValue.ArrayValue.class, name = "array")
})
public abstract class ParameterValue {

    public abstract boolean isArray();

    @Getter
    @Setter
    @JsonTypeName("single")
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SingleValue extends ParameterValue {
        private String value;
        private FileMetadata metadata;

        @Override
        public boolean isArray() {
            return false;
        }

        @Override
        public String toString() {
            // File values print their id rather than their content, which may be a long Base64
            // data URL.
            if (metadata != null) {
                return String.valueOf(metadata.getFileId());
            }
            return value;
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FileMetadata {
        private Long fileId;
        private String fileName;
    }

    @Setter
    @JsonTypeName("array")
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ArrayValue extends ParameterValue {
        private List<SingleValue> value;

        @Override
        public boolean isArray() {
            return true;
        }

        @Override
        public String toString() {
            // Prints each entry through SingleValue.toString.
            return value.toString();
        }

        public List<SingleValue> getValue() {
            return value;
        }
    }
}
