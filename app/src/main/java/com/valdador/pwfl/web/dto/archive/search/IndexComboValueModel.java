package com.valdador.pwfl.web.dto.archive.search;

import lombok.Value;

/**
 * One option of a combo index: the key searched for and the label shown.
 */
@Value
public class IndexComboValueModel {

    String key;
    String label;
}
