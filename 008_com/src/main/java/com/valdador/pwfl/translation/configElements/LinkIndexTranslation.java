/*
 * Each row holds one localized text for a field of a LinkIndex, identified by its locale and its
 * field type, and stored in pm_linkindecies_translations.
 */
package com.valdador.pwfl.translation.configElements;

import com.valdador.pwfl.archive.LinkIndex;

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
 * The no-argument constructor serves JPA, and the all-arguments constructor backs the generated
 * builder.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "pm_linkindecies_translations")
public class LinkIndexTranslation {

  private static final String SEQ = "pm_linkindecies_tr_id_seq";

  /**
   * Holds the same text as the translatedEntity field name, so code that joins by this name
   * depends on that field name.
   */
  public static final String JOIN_TRANSLATED_ENTITY = "translatedEntity";

  /**
   * Ids are assigned from the database sequence named by SEQ.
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
   * The column allows up to 1024 characters per text.
   */
  @Column(length = 1024)
  private String value;
  /**
   * The link index is loaded lazily on first access, which must happen inside an open persistence
   * context.
   */
  @JoinColumn(name = "translated_entity_id")
  @ManyToOne(fetch = FetchType.LAZY)
  private LinkIndex translatedEntity;
  /**
   * The enum is stored by name, so renaming a constant leaves stored rows unreadable, while
   * reordering constants has no effect.
   */
  @Column(name = "translated_field_type", nullable = false)
  @Enumerated(EnumType.STRING)
  private TranslatedFieldType translatedFieldType;

}
