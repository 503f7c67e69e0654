/*
 * JPA entity for table pm_process_data_translations. Each row holds one translated value for a
 * locale and field type and is attached to a ProcessData row. Lombok generates the accessors, a
 * builder and both constructors.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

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
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "pm_process_data_translations")
public class ProcessDataTranslation {


    /**
     * One name serves as both the generator name and the database sequence name.
     */
    private static final String SEQ = "pm_process_data_tr_id_seq";
    public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";
    @Getter
    @Setter
    @Id
    @Column(nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    /**
     * The locale is stored as plain text.
     */
    @Getter
    @Setter
    private String locale;

    @Getter
    @Setter
    @Column(length = 1024)
    private String value;


    /**
     * Owning side of the link to ProcessData; the foreign key is in translated_entity_id and is
     * loaded lazily.
     */
    @Getter
    @Setter
    @JoinColumn(name = "translated_entity_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private ProcessData translatedEntity;

    /**
     * Stored as the enum constant's name, so renaming a TranslatedFieldType constant stops
     * existing rows from being read. The column is required.
     */
    @Getter
    @Setter
    @Enumerated(EnumType.STRING)
    @Column(name = "translated_field_type", nullable = false)
    private TranslatedFieldType translatedFieldType;

}
