/*
 * For each supported locale, reads the locale's current custom texts and compares them with every
 * row. Only the key (the second cell) and the locale's value are used. Rows with a new or changed
 * value are counted and then written in one update per locale. The source cell is not read.
 */
package com.valdador.pwfl.translation;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.translation.TranslationsImport.ImportRow;
import com.valdador.pwfl.translation.dto.CustomModifiedTranslationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Imports custom translations from an export (columns source, key, then a value per locale): each
 * non-empty value is kept under its key in its locale; a key new to the locale is counted as added,
 * a changed text as modified.
 */
@Service
public class ImportCustomTranslationsService {

    @Autowired
    private CustomTranslationService customTranslationService;

    public ImportTranslationsResult importTranslationsFromExcel(byte[] data) {
        return importRows(TranslationsImport.fromExcel(data, 2));
    }

    public ImportTranslationsResult importTranslationsFromJson(JsonNode data) {
        return importRows(TranslationsImport.fromJson(data, "source", "key"));
    }

    private ImportTranslationsResult importRows(List<ImportRow> rows) {
        ImportTranslationsResult result = new ImportTranslationsResult();
        for (String localeName : customTranslationService.getLocales()) {
            Locale locale = Locale.forLanguageTag(localeName);
            Properties current = customTranslationService.getTranslations(locale);
            List<CustomModifiedTranslationDto> changes = new ArrayList<>();
            for (ImportRow row : rows) {
                String key = row.cell(1);
                String value = valueFor(row.values(), localeName);
                // A row equal to the current text is skipped, so importing an unchanged export
                // counts nothing; two rows for one key are both compared with the file as it was
                // before the import.
                if (StringUtils.isBlank(key) || StringUtils.isEmpty(value) || value.equals(current.getProperty(key))) {
                    continue;
                }
                // containsKey looks at the file as it was before the import, so a key added by an
                // earlier row of the same import still counts as added.
                if (current.containsKey(key)) {
                    result.setModifiedCount(result.getModifiedCount() + 1);
                } else {
                    result.setAddedCount(result.getAddedCount() + 1);
                }
                changes.add(new CustomModifiedTranslationDto(key, value));
            }
            if (!changes.isEmpty()) {
                customTranslationService.updateTranslations(changes, locale);
            }
        }
        return result;
    }

    /**
     * Case is ignored, so the column "en" matches the locale name "EN"; the first match wins, and
     * null means no value. The other import services use it too.
     */
    static String valueFor(Map<String, String> values, String locale) {
        return values.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(locale)).map(Map.Entry::getValue)
                .findFirst().orElse(null);
    }
}
