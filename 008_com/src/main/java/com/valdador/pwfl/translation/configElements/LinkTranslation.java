/*
 * Each row holds one localized text for a field of a Link, identified by its locale and its field
 * type, and stored in pm_links_translations.
 */
package com.valdador.pwfl.translation.configElements;

import com.valdador.pwfl.archive.Link;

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
 * Lombok's builder needs the all-arguments constructor, and JPA needs the no-argument constructor.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_links_translations")
public class LinkTranslation {

  private static final String SEQ = "pm_links_translations_id_seq";

  /**
   * Equals the translatedEntity field name, so joins keyed by this string break if that field is
   * renamed.
   */
  public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";

  /**
   * Ids come from the pm_links_translations_id_seq sequence.
   */
  @Id
  @Column(nullable = false)
  @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
  @SequenceGenerator(
      name = SEQ,
      sequenceName = SEQ)
  private Long id;
  private String locale;
  /**
   * Texts longer than 1024 characters exceed the column length.
   */
  @Column(length = 1024)
  private String value;
  /**
   * The owning link is loaded only when it is accessed, and that access needs an open persistence
   * context.
   */
  @JoinColumn(name = "translated_entity_id")
  @ManyToOne(fetch = FetchType.LAZY)
  private Link translatedEntity;
  /**
   * Stored as the constant's name, so renaming a constant breaks existing rows.
   */
  @Column(name = "translated_field_type", nullable = false)
  @Enumerated(EnumType.STRING)
  private TranslatedFieldType translatedFieldType;

}
