/*
 * Turns a configuration category into its export form, pairing the key with a list of each
 * parameter mapped through SystemParameterExportDto.convert, kept in the category's order.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.Category;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Export form of a parameter category: its key and its parameters. Orders by key ignoring case.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CategoryExportDto implements Comparable<CategoryExportDto> {

    private String key;
    private List<SystemParameterExportDto> parameters;

    public static CategoryExportDto create(Category category) {
        // The list is collected fresh from the category's parameters, so an empty category yields
        // an empty list rather than null.
        return new CategoryExportDto(category.getKey(), category.getSystemParameters().stream()
                .map(SystemParameterExportDto::convert).collect(Collectors.toList()));
    }

    @Override
    public int compareTo(CategoryExportDto toCompare) {
        // Keys differing only in case compare as 0, although the equals generated by @Data still
        // tells them apart.
        return key.compareToIgnoreCase(toCompare.getKey());
    }
}
