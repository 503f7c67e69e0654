package com.valdador.pwfl.translation;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How many translations an import added and how many it changed.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImportTranslationsResult {

    private int addedCount;

    private int modifiedCount;
}
