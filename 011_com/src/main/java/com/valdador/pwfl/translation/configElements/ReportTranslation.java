/*
 * JPA entity for one localized text of a report field, stored in pm_reports_translations. Each row
 * holds a locale, the text, an optional link to the report and the kind of field it translates.
 * Lombok supplies the builder, getters, setters and both constructors that JPA and the builder
 * need. The static to() copies an entity into a ReportTranslationWrapper.
 */
package com.valdador.pwfl.translation.configElements;

import com.talrarex.database.ReportsTable;
import com.valdador.pwfl.report.ReportTranslationWrapper;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Entity
@Table(name = "pm_reports_translations")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ReportTranslation {

    /**
     * The same string serves as the generator name and the database sequence name.
     */
    private final static String SEQ = "pm_reports_translations_id_seq";
    /**
     * Its value equals the name of the association field below.
     */
    public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";

    /**
     * Property access makes JPA read and write the id through the Lombok getter and setter.
     */
    @Id
    @Column(nullable = false)
    @Access(AccessType.PROPERTY)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName=SEQ)
    private Long id;
    private String locale;
    @Column(length = 1024)
    private String value;
    /**
     * The association is lazy, so to() touches it when it reads the report's id and name.
     */
    @JoinColumn(name="translated_entity_id")
    @ManyToOne(fetch = FetchType.LAZY )
    private ReportsTable translatedEntity;
    /**
     * Stored as the enum constant's name, so renaming a constant breaks rows already saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(name="translated_field_type", nullable = false)
    private TranslatedFieldType translatedFieldType;

    /**
     * When no report is linked, the report id and name in the wrapper are both null.
     */
    public static ReportTranslationWrapper to(ReportTranslation reportTranslation) {
        return ReportTranslationWrapper.builder()
                .id(reportTranslation.getId())
                .locale(reportTranslation.getLocale())
                .value(reportTranslation.getValue())
                .translatedReportId(reportTranslation.getTranslatedEntity() != null ? reportTranslation.getTranslatedEntity().getId() : null)
                .translatedReportName(reportTranslation.getTranslatedEntity() != null ? reportTranslation.getTranslatedEntity().getReportName() : null)
                .translatedFieldType(reportTranslation.getTranslatedFieldType())
                .build();
    }
}
