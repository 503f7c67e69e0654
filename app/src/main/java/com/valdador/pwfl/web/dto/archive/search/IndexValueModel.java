package com.valdador.pwfl.web.dto.archive.search;

import lombok.Builder;
import lombok.Value;

/**
 * How a search form shows an index's value: its type (upper case), the options of a combo, and
 * whether a range (from, to) may be searched.
 */
@Value
@Builder
public class IndexValueModel {

    String type;
    IndexComboValueModel[] comboValues;
    boolean isRangeActive;
}
