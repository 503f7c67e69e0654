package com.valdador.pwfl.web.search.model;

import lombok.Data;

/** A searched value: one value (or a list), or the range from-to, with its column settings. */
@Data
public class ValueSearchModelDto {
    private boolean rangeActive;
    private String value;
    private String[] values = new String[0];
    private String from;
    private String to;
    private ExtraValueSearchModelDto extraValueSearchModel = new ExtraValueSearchModelDto();
}
