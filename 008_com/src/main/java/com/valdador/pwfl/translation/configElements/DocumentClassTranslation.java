/*
 * Each row holds one localized text for a field of a DocumentClass, identified by its locale and
 * its field type, and stored in pm_docclasses_translations.
 */
package com.valdador.pwfl.translation.configElements;

import com.valdador.pwfl.archive.DocumentClass;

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
 * The builder builds through the all-arguments constructor, and JPA instantiates the entity
 * through the no-argument one.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_docclasses_translations")
public class DocumentClassTranslation {

  private static final String SEQ = "pm_docclasses_tr_id_seq";

  /**
   * Matches the translatedEntity field name, so renaming that field also requires changing this
   * value for joins built from it.
   */
  public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";

  /**
   * New ids are drawn from the pm_docclasses_tr_id_seq database sequence.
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
   * Values longer than 1024 characters exceed the column length.
   */
  @Column(length = 1024)
  private String value;
  /**
   * The join column has no not-null constraint. The owning document class is fetched only when it
   * is first accessed.
   */
  @JoinColumn(name = "translated_entity_id")
  @ManyToOne(fetch = FetchType.LAZY)
  private DocumentClass translatedEntity;
  /**
   * The name of the enum constant is written as text, so existing rows depend on the constant
   * names staying unchanged.
   */
  @Column(name = "translated_field_type", nullable = false)
  @Enumerated(EnumType.STRING)
  private TranslatedFieldType translatedFieldType;

}
