/*
 * Each row holds one localized text for a field of a DocumentClassIndex, identified by its locale
 * and its field type, and stored in pm_indecies_translations.
 */
package com.valdador.pwfl.translation.configElements;

import com.valdador.pwfl.archive.DocumentClassIndex;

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
 * JPA needs the no-argument constructor, and Lombok's builder relies on the all-arguments one.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_indecies_translations")
public class DocumentClassIndexTranslation {

  private static final String SEQ = "pm_indecies_tr_id_seq";

  /**
   * Equals the name of the translatedEntity field, so joins that use this string only work while
   * the field keeps that name.
   */
  public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";

  /**
   * The id is filled from the database sequence named by SEQ when the row is persisted.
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
   * Texts longer than 1024 characters do not fit this column.
   */
  @Column(length = 1024)
  private String value;
  /**
   * The owning index is loaded lazily, so reading it needs an open persistence context.
   */
  @JoinColumn(name = "translated_entity_id")
  @ManyToOne(fetch = FetchType.LAZY)
  private DocumentClassIndex translatedEntity;
  /**
   * The enum constant's name is stored, so renaming a constant breaks existing rows, but
   * reordering constants does not.
   */
  @Column(name = "translated_field_type", nullable = false)
  @Enumerated(EnumType.STRING)
  private TranslatedFieldType translatedFieldType;

}
