/*
 * Mutable holder for one translated value of a report field in one locale, with a getter and
 * setter for every field and a generated builder.
 */
package com.valdador.pwfl.report;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReportTranslationWrapper {

    private Long id;
    /**
     * The locale is held as a String, while ReportService takes java.util.Locale, so any
     * conversion happens outside this class.
     */
    private String locale;
    private String value;
    private Long translatedReportId;
    private String translatedReportName;
    private TranslatedFieldType translatedFieldType;

    /**
     * Each ConstructorProperties name must stay at the same position as its parameter, because
     * bean tools and Jackson bind these names to constructor arguments by position.
     */
    @Builder
    @ConstructorProperties({"id", "locale", "value", "translatedReportId", "translatedReportName", "translatedFieldType"})
    ReportTranslationWrapper(final Long id,final String locale, final String value, final Long translatedReportId, final String translatedReportName, final TranslatedFieldType translatedFieldType) {
        this.id = id;
        this.locale = locale;
        this.value = value;
        this.translatedReportId = translatedReportId;
        this.translatedReportName = translatedReportName;
        this.translatedFieldType = translatedFieldType;
    }
}
