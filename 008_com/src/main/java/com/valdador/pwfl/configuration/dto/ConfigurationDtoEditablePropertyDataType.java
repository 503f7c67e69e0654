/*
 * The two value types an editable property may have: string or boolean.
 */
package com.valdador.pwfl.configuration.dto;

public enum ConfigurationDtoEditablePropertyDataType {
    STRING, BOOLEAN
}
