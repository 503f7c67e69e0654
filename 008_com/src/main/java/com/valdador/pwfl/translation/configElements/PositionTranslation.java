/*
 * JPA entity for the pm_positions_translations table. Each row holds one locale's text for one
 * field of one Position, and the field is named by translatedFieldType. Lombok generates the
 * builder, the getters and setters, and both constructors.
 */
package com.valdador.pwfl.translation.configElements;

import com.valdador.pwfl.administration.structure.Position;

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

@Entity
@Builder
@Getter
@Setter
@AllArgsConstructor
@Table(name="pm_positions_translations")
@NoArgsConstructor
public class PositionTranslation {
    /**
     * The same string serves as the generator name and as the database sequence name, so new ids
     * are drawn from that sequence.
     */
    private static final String SEQ = "pm_positions_tr_id_seq";
    /**
     * Equals the name of the translatedEntity field, so callers can use it wherever a property
     * path is expected.
     */
    public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";

    @Id
    @Column(nullable = false)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    private String locale;

    @Column(length = 1024)
    private String value;

    /**
     * Loaded lazily, so the Position is fetched only when first accessed, which needs an open
     * session.
     */
    @JoinColumn(name = "translated_entity_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private Position translatedEntity;

    /**
     * Stored as the constant's name rather than its ordinal. Reordering the enum is harmless, but
     * renaming a constant orphans rows that already exist.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "translated_field_type", nullable = false)
    private TranslatedFieldType translatedFieldType;
}
