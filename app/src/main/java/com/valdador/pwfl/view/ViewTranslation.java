/*
 * Maps one row of pm_usersearchviewtranslation, holding a view's name or description for one
 * locale. ViewServiceImpl finds rows by viewId, fieldType and locale.
 */
package com.valdador.pwfl.view;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A search view's name or description in one language.
 */
@Entity
@Table(name = "pm_usersearchviewtranslation")
@Getter
@Setter
@NoArgsConstructor
public class ViewTranslation {

    private static final String SEQ = "pm_usersearchviewtranslation_id_seq";

    /**
     * Drawn from the named sequence when the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(name = "viewid")
    private Long viewId;

    /**
     * Held as Locale.toString() text, which the service's queries compare against.
     */
    @Column(name = "locale")
    private String locale;

    /**
     * Stored as the enum constant's name, so renaming a TranslatedFieldType constant leaves
     * existing rows no longer mapping.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "fieldtype")
    private TranslatedFieldType fieldType;

    @Column(name = "value", length = 4000)
    private String value;
}
