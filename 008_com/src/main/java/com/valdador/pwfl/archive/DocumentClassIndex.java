/*
 * Maps a row of the pm_indecies table to one index definition of a document class, with its name,
 * description, type, value list and order, plus the displayed-index, pattern and translation rows
 * that point back to it. The translated name and description are transient, so they exist only in
 * memory and are never stored. Patterns load together with the index, while displayed indexes and
 * translations load on first access.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.administration.archive.DisplayedIndex;
import com.valdador.pwfl.translation.configElements.DocumentClassIndexTranslation;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "pm_indecies")
@SequenceGenerator(name = "pm_indecies_id_seq", sequenceName = "pm_indecies_id_seq")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@RequiredArgsConstructor
public class DocumentClassIndex {

    /**
     * These values equal the field names documentClass and translations and the column names used
     * below, so renaming a field or column means changing them too.
     */
    public static final String JOIN_DOC_CLASS = "documentClass";
    public static final String JOIN_TRANSLATIONS = "translations";
    public static final String NAME_COLUMN_NAME = "indexname";
    public static final String DESC_COLUMN_NAME = "indexdescription";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_indecies_id_seq")
	private Long id;

	@Column(name = "indexname")
    @NonNull
	private String name;

	@Transient
	private String translatedName;

	@Column(name = "indexdescription")
	private String description;

	@Transient
	private String translatedDescription;

	@Column(name = "indextype")
	@Type(type = "com.valdador.pwfl.archive.IndexTypeEnum")
    @NonNull
	private IndexType type;

	@Column(name = "indexvalues")
	private String values;

	@Column(name = "indexorderid")
	private Long orderId;

	@JoinColumn(name = "docclassid")
	@ManyToOne(fetch = FetchType.LAZY)
	private DocumentClass documentClass;

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "index", cascade = CascadeType.ALL)
	private List<DisplayedIndex> displayedIndexes;

	@OneToMany(fetch = FetchType.EAGER, mappedBy = "index", cascade = CascadeType.ALL)
	private List<IndexPattern> patterns;

	/**
	 * Only removal cascades here, so deleting an index deletes its translations, but saving an
	 * index does not save new translations.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "translatedEntity", cascade = CascadeType.REMOVE)
	private List<DocumentClassIndexTranslation> translations;

	@Override
	public String toString() {
		// type may be null, which the no-arg constructor allows.
		// Newlines in values become commas, e.g. "a\nb" prints as "a,b".
		ToStringBuilder builder = new ToStringBuilder(this).append("id", this.id).append("name", this.name)
				.append("type", this.type)
				.append("values", StringUtils.isNotEmpty(this.values) ? this.values.replace("\n", ",") : "")
				.append("order", this.orderId);
		// Checking isInitialized keeps toString from loading the collection, which outside an open
		// session would throw LazyInitializationException.
		if ((this.patterns != null) && (Hibernate.isInitialized(this.patterns))) {
			builder.append("pattern", this.patterns.stream().map(p -> p.getPattern() + "->" + p.getReplacement())
					.collect(Collectors.joining(",")));
		}
		return builder.toString();
	}

}
