package com.valdador.pwfl.web.controller.api.database.dto;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.stereotype.Setter;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ViewVariableDatabaseConfigDto {
    /**
     * Maximum length of the view variable value column, as reported by JDBC metadata.
     */
    Integer valueColumnLength;
}
