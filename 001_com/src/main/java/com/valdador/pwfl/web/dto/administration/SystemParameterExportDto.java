/*
 * Maps a SystemParameter to and from a flat, mostly string-based record used for export and
 * import. The static convert copies key, removable flag, type text and combo values, and renders
 * the value through getStringValue. The instance convert rebuilds a SystemParameter under a new
 * Category built from the given category DTO's key. compareTo sorts records by key, ignoring case.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.Category;
import com.valdador.pwfl.administration.configuration.ComboValue;
import com.valdador.pwfl.administration.configuration.ParameterType;
import com.valdador.pwfl.administration.configuration.SystemParameter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class SystemParameterExportDto implements Comparable<SystemParameterExportDto> {

    private String key;
    private String value;
    private boolean removable;
    private String type;
    private List<ComboValueExportDto> comboValues;

    /**
     * Each combo value is converted on its own, so the exported list keeps the parameter's combo
     * order.
     */
    public static SystemParameterExportDto convert(SystemParameter parameter) {
        List<ComboValueExportDto> comboValuesDto = parameter.getComboValues().stream()
                .map(comboValue -> ComboValueExportDto.convert(comboValue))
                .collect(Collectors.toList());
        parameter.getValue();
        return SystemParameterExportDto.builder().key(parameter.getKey())
                .value(getStringValue(parameter)).removable(parameter.isRemovable())
                .type(parameter.getParameterType().toString()).comboValues(comboValuesDto)
                .build();
    }

    /**
     * Returns null when the parameter has no value, so the export keeps "no value" distinct from
     * an empty string.
     */
    private static String getStringValue(SystemParameter parameter) {
        Object value = parameter.getValue();
        if (value != null) {
            switch (parameter.getParameterType()) {
                case DOUBLE:
                    // The '.' separator is fixed so the text does not depend on the default
                    // locale, and "#.#" with up to 20 fraction digits drops trailing zeros: 2.50
                    // becomes "2.5" and 3.0 becomes "3".
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    DecimalFormat format = new DecimalFormat("#.#", symbols);
                    format.setMaximumFractionDigits(20);
                    format.setMaximumIntegerDigits(20);
                    return format.format(value);
                // Passwords are exported from getValueString, not from the value object, and
                // import restores them through setValueString.
                case PASSWORD:
                    return parameter.getValueString();
                default:
                    return value.toString();
            }
        }
        return null;
    }

    /**
     * ParameterType.valueOf throws IllegalArgumentException if type is not a constant name. Each
     * combo value is rebuilt to point at the new parameter.
     */
    public SystemParameter convert(CategoryExportDto categoryDto) {
        SystemParameter parameter = new SystemParameter(new Category(categoryDto.getKey()),
                ParameterType.valueOf(type), key);
        parameter.setRemovable(removable);
        // When comboValues is null, the parameter's own combo list is left untouched.
        if (comboValues != null) {
            List<ComboValue> combos = new LinkedList<>();
            for (ComboValueExportDto valueDto : comboValues) {
                ComboValue comboValue = new ComboValue(parameter, valueDto.getValue());
                combos.add(comboValue);
            }
            parameter.setComboValues(combos);
        }
        if (value != null) {
            // A null value skips both setters, so the parameter keeps whatever value it was
            // created with.
            if (ParameterType.valueOf(type) == ParameterType.PASSWORD) {
                parameter.setValueString(value);
            } else {
                parameter.setValue(value);
            }
        }
        return parameter;
    }

    @Override
    public int compareTo(SystemParameterExportDto toCompare) {
        String key1 = key;
        String key2 = toCompare.getKey();

        // Throws NullPointerException if either key is null.
        return key1.compareToIgnoreCase(key2);
    }

}
