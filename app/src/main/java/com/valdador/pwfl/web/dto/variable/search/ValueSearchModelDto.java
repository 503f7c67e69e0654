package com.valdador.pwfl.web.dto.variable.search;

import java.util.List;

import lombok.Data;

/** A searched value: one value (or a list), or the range from-to, with its column settings. */
@Data
public class ValueSearchModelDto {
    private boolean rangeActive;
    private String value;
    private List<String> values;
    private String from;
    private String to;
    private ExtraValueSearchModelDto extraValueSearchModel = new ExtraValueSearchModelDto();
}
