/*
 * JPA entity holding one administrator's text per source, scope, key and locale, which the system
 * uses in place of the translator's own text.
 */
package com.valdador.pwfl.translation;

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
 * An administrator's text for a key of a system translator (source, scope) in a locale, kept in
 * place of the translator's own.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@Table(name = "pm_system_translations")
public class SystemTranslation {

    /**
     * One name serves both as the generator's name and as the database sequence it draws ids from.
     */
    private static final String SEQ = "pm_system_translations_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @Column(nullable = false)
    private String source;

    /**
     * The scope is stored by constant name, so renaming a TranslatorScope constant leaves existing
     * rows that can't be read back.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private TranslatorScope scope;

    /**
     * Mapped to the column translation_key, with keys of up to 512 characters.
     */
    @Column(name = "translation_key", nullable = false, length = 512)
    private String key;

    @Column(nullable = false)
    private String locale;

    /**
     * Nullable and at most 4000 characters long.
     */
    @Column(length = 4000)
    private String value;
}
