/*
 * Response body for the column-size endpoint, holding the maximum length of a view variable value.
 */
package com.valdador.pwfl.web.controller.api.database.dto;

import com.valdador.pwfl.form.stereotype.Builder;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ViewVariableDatabaseConfigDto {
    Integer valueColumnLength;
}
