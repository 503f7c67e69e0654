/*
 * Maps type names to the five index value types, either from a plain type string or from an XPDL
 * data field's Java type plus its extended attributes. Both methods share one mapping, except that
 * a String-typed data field can become DATE. Unknown names throw IndexTypeNotSupportedException.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.workflow.process.exception.IndexTypeNotSupportedException;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;

public enum IndexType {
    STRING,
    INTEGER,
    DOUBLE,
    DATE,
    BOOLEAN;
    
    public static IndexType fromString(String type) {
        // A null type throws NullPointerException, because a switch on a String dereferences it.
        switch (type) {
            // Support ptype to IndexType
            case "DATE":
            case "java.util.Date":
                return DATE;
            case "AMOUNT":
            case "java.lang.Double":
                return DOUBLE;
            // Long maps to INTEGER, as there is no separate long index type.
            case "java.lang.Long":
                return INTEGER;
            case "java.lang.String":
                return STRING;
            case "java.lang.Boolean":
                return BOOLEAN;
            default:
                throw new IndexTypeNotSupportedException(type);

        }
    }

    public static IndexType toIndexType(DataField dataField) {
        String dataFieldType = dataField.getDataType().getJavaType();
        switch (dataFieldType) {
            // Support ptype to IndexType
            case "DATE":
            case "java.util.Date":
                return DATE;
            case "AMOUNT":
            case "java.lang.Double":
                return DOUBLE;
            case "java.lang.Long":
                return INTEGER;
            case "java.lang.String":
                // A String field with SUBTYPE DATE is indexed as a date unless its ARRAY attribute
                // is TRUE; for example, SUBTYPE DATE with ARRAY TRUE yields STRING.
                ExtendedAttribute subtype = dataField.getExtendedAttributes().getFirstExtendedAttributeForName("SUBTYPE");
                // A missing SUBTYPE becomes an empty string, so the equals check below never runs
                // on null.
                String subTypeValue = subtype != null ? subtype.getVValue() : "";
                ExtendedAttribute array = dataField.getExtendedAttributes().getFirstExtendedAttributeForName("ARRAY");
                // Only the exact text TRUE counts; a missing attribute or lower-case true means
                // the field is not an array.
                boolean isTableVariable = array != null && "TRUE".equals(array.getVValue());
                if (subTypeValue.equals("DATE") && !isTableVariable)
                    return DATE;
                return STRING;
            case "java.lang.Boolean":
                return BOOLEAN;
            default:
                throw new IndexTypeNotSupportedException(dataFieldType);
        }
    }
}
