/*
 * Compares a version's translations with the previous version's, key by key. It keeps each entry
 * whose key is new or whose value differs, in the iteration order of the new map. Keys found only
 * in the previous map are not reported.
 */
package com.talrarex.parser.translation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The translations of a package version that are new or changed against the previous version.
 */
public class TranslationDiff {

    private final Map<String, String> translationsToUpdate;

    private TranslationDiff(Map<String, String> translationsToUpdate) {
        this.translationsToUpdate = translationsToUpdate;
    }

    public static TranslationDiff resolveTranslationDiff(Map<String, String> translations, Map<String, String> previousTranslations) {
        Map<String, String> toUpdate = new LinkedHashMap<>();
        translations.forEach((key, value) -> {
            // The containsKey test is needed because get returns null for a missing key, so a new
            // null value must still count. For example, previous {a=1, b=2} and new {a=1, b=3,
            // c=4} give {b=3, c=4}.
            if (!previousTranslations.containsKey(key) || !Objects.equals(previousTranslations.get(key), value)) {
                toUpdate.put(key, value);
            }
        });
        return new TranslationDiff(toUpdate);
    }

    public Map<String, String> getTranslationsToUpdate() {
        return translationsToUpdate;
    }
}
