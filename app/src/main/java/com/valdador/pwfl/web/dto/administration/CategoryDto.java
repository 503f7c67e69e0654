/*
 * Builds a category DTO from a configuration category by taking its key and converting each of its
 * system parameters with SystemParameterDto.create, in the category's order.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.configuration.Category;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A category of system parameters with its parameters; categories sort by key.
 */
@Data
@NoArgsConstructor
public class CategoryDto implements Comparable<CategoryDto> {

    private String key;

    private List<SystemParameterDto> systemParameters = new ArrayList<>();

    public static CategoryDto create(Category category) {
        CategoryDto dto = new CategoryDto();
        dto.setKey(category.getKey());
        // Parameters are appended to the list the field initializer already created, so a category
        // with no parameters yields an empty list, not null.
        category.getSystemParameters().forEach(parameter -> dto.getSystemParameters().add(SystemParameterDto.create(parameter)));
        return dto;
    }

    @Override
    public int compareTo(CategoryDto other) {
        // Keys that differ only in case, such as "Mail" and "mail", compare as 0; a null key on
        // either side throws a NullPointerException.
        return key.compareToIgnoreCase(other.getKey());
    }
}
