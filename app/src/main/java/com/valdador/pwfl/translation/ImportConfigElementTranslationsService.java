/*
 * Imports translations of configuration elements for each supported locale. Rows from a
 * spreadsheet or from JSON are brought to three cells, element kind, element id and field, plus a
 * value per locale. Each row is compared with the translations the provider reports as modified in
 * that locale. Changed values go to the translation service in one batch per locale. A single
 * result sums the counts over all locales, so a row with values in two locales counts twice.
 */
package com.valdador.pwfl.translation;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.translation.TranslationsImport.ImportRow;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.translation.dto.ConfigElementModifiedTranslationDto;
import com.valdador.pwfl.translation.dto.ConfigElementTranslationDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Imports translations of configuration elements from an export: in a spreadsheet the columns
 * source, element id, field, key, then a value per locale; in JSON source, key (the element id),
 * translatedFieldType and the values. A value other than the current translation is kept.
 */
@Service
public class ImportConfigElementTranslationsService {

    @Autowired
    private ConfigElementTranslationService translationService;

    @Autowired
    private ConfigElementTranslationProvider translationProvider;

    /** The key that names the translated element in a JSON export: its id. */
    public String getConfigElementTranslationKey(ConfigElementTranslationDto translation) {
        return String.valueOf(translation.getTranslatedEntityId());
    }

    public ImportTranslationsResult importTranslationsFromExcel(byte[] data) {
        // Only the first three of the four leading cells are kept, so spreadsheet rows reach
        // importRows in the same shape as JSON rows.
        List<ImportRow> rows = TranslationsImport.fromExcel(data, 4).stream()
                .map(row -> new ImportRow(List.of(row.cell(0), row.cell(1), row.cell(2)), row.values()))
                .collect(Collectors.toList());
        return importRows(rows);
    }

    public ImportTranslationsResult importTranslationsFromJson(JsonNode data) {
        return importRows(TranslationsImport.fromJson(data, "source", "key", "translatedFieldType"));
    }

    private ImportTranslationsResult importRows(List<ImportRow> rows) {
        ImportTranslationsResult result = new ImportTranslationsResult();
        for (String localeName : translationService.getLocales()) {
            Locale locale = Locale.forLanguageTag(localeName);
            // Maps "kind|id|field" to the stored value and keeps the first value when a key
            // repeats; a row whose key is not in the map counts as added.
            Map<String, String> modified = translationProvider.getModifiedTranslations(locale).stream()
                    .collect(Collectors.toMap(t -> key(t.getSource(), t.getTranslatedEntityId(), t.getTranslatedFieldType()),
                            ConfigElementTranslationDto::getValue, (a, b) -> a));
            List<ConfigElementModifiedTranslationDto> changes = new ArrayList<>();
            for (ImportRow row : rows) {
                // The value is looked up by locale name with case ignored; null when the row has
                // no value for this locale.
                String value = ImportCustomTranslationsService.valueFor(row.values(), localeName);
                // Rows with a blank cell or an empty value are skipped; a value made only of
                // spaces is not empty, so it is imported.
                if (StringUtils.isAnyBlank(row.cell(0), row.cell(1), row.cell(2)) || StringUtils.isEmpty(value)) {
                    continue;
                }
                // An unknown kind or field name, or an id that is not a number, throws and ends
                // the import, but batches of locales already handled have already been sent.
                TranslatedConfigElementType type = TranslatedConfigElementType.valueOf(row.cell(0));
                Long id = Long.valueOf(row.cell(1));
                TranslatedFieldType fieldType = TranslatedFieldType.valueOf(row.cell(2));
                // For POSITION, id 42 and NAME the key is "POSITION|42|NAME", the same form the
                // map is built with.
                String current = modified.get(key(type, id, fieldType));
                if (value.equals(current)) {
                    continue;
                }
                if (current != null) {
                    result.setModifiedCount(result.getModifiedCount() + 1);
                } else {
                    result.setAddedCount(result.getAddedCount() + 1);
                }
                changes.add(new ConfigElementModifiedTranslationDto(type, id, fieldType, value));
            }
            // The service is called only when this locale has changes.
            if (!changes.isEmpty()) {
                translationService.updateTranslations(changes, locale);
            }
        }
        return result;
    }

    /**
     * Must produce the same form as the keys of the map built from the modified translations, or
     * no current value is ever found.
     */
    private static String key(TranslatedConfigElementType type, Long id, TranslatedFieldType fieldType) {
        return type + "|" + id + "|" + fieldType;
    }
}
