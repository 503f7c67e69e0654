/*
 * Each row holds one localized text for a field of an OrganizationalUnit, identified by its locale
 * and its field type, and stored in pm_orgunits_translations.
 */
package com.valdador.pwfl.translation.configElements;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;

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

/**
 * The builder constructs instances through the all-arguments constructor, and JPA creates them
 * through the no-argument one.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_orgunits_translations")
public class OrganizationalUnitTranslation {

  private static final String SEQ = "pm_orgunits_tr_id_seq";

  /**
   * Must equal the translatedEntity field name, because joins built with this string resolve
   * against that field.
   */
  public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";

  /**
   * The id is generated from the database sequence pm_orgunits_tr_id_seq.
   */
  @Id
  @Column(nullable = false)
  @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
  @SequenceGenerator(
      name = SEQ,
      sequenceName = SEQ)
  private Long id;
  /**
   * The locale has no explicit column mapping, so the default column settings apply.
   */
  private String locale;
  /**
   * The value column holds at most 1024 characters.
   */
  @Column(length = 1024)
  private String value;
  /**
   * The organizational unit is fetched lazily on first access and needs an open persistence
   * context.
   */
  @JoinColumn(name = "translated_entity_id")
  @ManyToOne(fetch = FetchType.LAZY)
  private OrganizationalUnit translatedEntity;
  /**
   * The enum name is persisted as a string, so renaming a constant breaks stored rows, while
   * adding or reordering constants does not.
   */
  @Column(name = "translated_field_type", nullable = false)
  @Enumerated(EnumType.STRING)
  private TranslatedFieldType translatedFieldType;

}
