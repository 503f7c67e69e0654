package com.valdador.pwfl.web.dto.activity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The value of a variable in an activity's extended context.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FieldDto {

    private Object value;
}
