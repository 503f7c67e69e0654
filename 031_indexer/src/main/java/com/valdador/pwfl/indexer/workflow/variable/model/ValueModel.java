/*
 * Turns a raw variable value into a typed holder. Exactly one of the five slots is filled, chosen
 * by the variable's type, and the JSON property names are text, integer, float, date and boolean.
 * fromValue starts from the all-null instance and uses a wither to produce a copy with the
 * matching slot set. Null or empty input yields an instance with every slot null.
 */
package com.valdador.pwfl.indexer.workflow.variable.model;

import static java.util.Objects.isNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.workflow.variable.type.VariableType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.Wither;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

@Value
@Wither
@AllArgsConstructor
public class ValueModel {

    @JsonProperty("text")
    private final String textValue;

    @JsonProperty("integer")
    private final Integer integerValue;

    @JsonProperty("float")
    private final Float floatValue;

    @JsonProperty("date")
    private final Date dateValue;

    @JsonProperty("boolean")
    private final Boolean booleanValue;

    /**
     * Gives the all-null base instance that fromValue copies from with a wither.
     */
    protected ValueModel() {
        this.textValue = null;
        this.integerValue = null;
        this.floatValue = null;
        this.dateValue = null;
        this.booleanValue = null;
    }

    public static ValueModel fromValue(Object value, VariableType type) throws IllegalArgumentException {
        if(isNull(type)) {
            throw new IllegalArgumentException("Variable type is null");
        }
        final ValueModel valueModel = new ValueModel();

        // Both null and "" count as no value, so only the type check above can throw for them.
        if (isNull(value) || value.equals("")) {
            return valueModel;
        }
        switch (type) {
            case INTEGER:
                // A non-numeric string throws NumberFormatException, which is a subclass of
                // IllegalArgumentException; "12" becomes 12.
                return valueModel.withIntegerValue(Integer.parseInt(value.toString()));
            case STRING:
            case TEXTAREA:
            case CHECKBOX:
            case RADIOBUTTON:
            case LISTBOX:
            case LISTBOX_EDIT:
            case LISTBOX_NO_FILTER:
            case LISTBOX_NO_FILTER_EDIT:
            case LISTBOX_EDIT_NO_FILTER:
            case LISTBOX_NO_LAZY:
            case LISTBOX_NO_FILTER_NO_LAZY:
            case LISTBOX_NO_LAZY_NO_FILTER:
            case USERLIST:
            case DATA_CHOOSER:
            case TEXTAREA_DATA_CHOOSER:
                // A value that is not a String throws ClassCastException here instead of being
                // converted.
                return valueModel.withTextValue((String) value);
            case DATE:
                // Accepts text in yyyy-MM-dd form. toDate then gives midnight of that day in the
                // default time zone.
                final DateTimeFormatter dateFormatter = new DateTimeFormatterBuilder()
                        .appendOptional(DateTimeFormat.forPattern ("yyyy-MM-dd").getParser())
                        .toFormatter();
                return valueModel.withDateValue(
                        LocalDate.parse(value.toString(), dateFormatter).toDate());
            case DATETIME:
                // A DATETIME value must already be a Date, or the cast fails.
                return valueModel.withDateValue((Date) value);
            case FLOAT:
            case AMOUNT:
                // "1.5" becomes 1.5f. AMOUNT is stored in the same float slot.
                return valueModel.withFloatValue(Float.parseFloat(value.toString()));
            case BOOLEAN:
                // Boolean.valueOf gives true only for "true" in any letter case; every other text
                // gives false.
                return valueModel.withBooleanValue(Boolean.valueOf(value.toString()));
            default:
                throw new IllegalArgumentException("Unsupported variable type " + type);
        }
    }

}
