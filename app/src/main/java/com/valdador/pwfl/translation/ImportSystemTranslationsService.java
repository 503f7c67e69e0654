/*
 * For each supported locale, builds the text in effect for every key, taken from the translator's
 * default and replaced by an administrator's change where one exists. Each row whose value differs
 * from that text is counted and then written in one batch per locale. A row counts as modified
 * when it replaces an earlier change, else as added.
 */
package com.valdador.pwfl.translation;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.translation.TranslationsImport.ImportRow;
import com.valdador.pwfl.translation.dto.SystemModifiedTranslationDto;
import com.valdador.pwfl.translation.dto.SystemTranslationDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Imports system translations from an export (columns source, scope, key, then a value per
 * locale): a value other than the system's current text of the key becomes the administrator's
 * text; one replacing an earlier change is counted as modified, else as added.
 */
@Service
public class ImportSystemTranslationsService {

    @Autowired
    private SystemTranslationService translationService;

    @Autowired
    private SystemTranslationProvider translationProvider;

    public ImportTranslationsResult importTranslationsFromExcel(byte[] data) {
        return importRows(TranslationsImport.fromExcel(data, 3));
    }

    public ImportTranslationsResult importTranslationsFromJson(JsonNode data) {
        return importRows(TranslationsImport.fromJson(data, "source", "scope", "key"));
    }

    private ImportTranslationsResult importRows(List<ImportRow> rows) {
        ImportTranslationsResult result = new ImportTranslationsResult();
        for (String localeName : translationService.getLocales()) {
            Locale locale = Locale.forLanguageTag(localeName);
            // Defaults are loaded first and changes are laid over them with putAll, so the
            // comparison is against the text the system shows now.
            Map<String, String> current = new HashMap<>();
            translationProvider.getDefaultTranslations(locale).forEach(t -> current.put(key(t), t.getValue()));
            // Changed rows are also kept apart, because the added or modified count depends on
            // whether a change already exists; when a key repeats, the first value wins.
            Map<String, String> modified = translationProvider.getModifiedTranslations(locale).stream()
                    .collect(Collectors.toMap(ImportSystemTranslationsService::key, SystemTranslationDto::getValue, (a, b) -> a));
            current.putAll(modified);
            List<SystemModifiedTranslationDto> changes = new ArrayList<>();
            for (ImportRow row : rows) {
                String value = ImportCustomTranslationsService.valueFor(row.values(), localeName);
                if (StringUtils.isAnyBlank(row.cell(0), row.cell(1), row.cell(2)) || StringUtils.isEmpty(value)) {
                    continue;
                }
                // TranslatorScope.valueOf throws for an unknown scope name, which ends the import
                // after earlier locales were already written.
                SystemModifiedTranslationDto change = new SystemModifiedTranslationDto(row.cell(0),
                        TranslatorScope.valueOf(row.cell(1)), row.cell(2), value);
                // Same "source|scope|key" form as key(), so both maps can be read with it.
                String changeKey = change.getSource() + "|" + change.getScope() + "|" + change.getKey();
                // For a default of "Save" and a change to "Store": a row of "Store" is skipped,
                // while a row of "Save" differs, counts as modified and is stored as a change.
                if (value.equals(current.get(changeKey))) {
                    continue;
                }
                if (modified.containsKey(changeKey)) {
                    result.setModifiedCount(result.getModifiedCount() + 1);
                } else {
                    result.setAddedCount(result.getAddedCount() + 1);
                }
                changes.add(change);
            }
            if (!changes.isEmpty()) {
                translationService.updateTranslations(changes, locale);
            }
        }
        return result;
    }

    private static String key(SystemTranslationDto translation) {
        return translation.getSource() + "|" + translation.getScope() + "|" + translation.getKey();
    }
}
