/*
 * JPA entity for a row of pm_docclasses: a document class's name, description, size and extension
 * limits, expiration rule, cipher and indexing settings and icon. It belongs to one Directory and
 * owns its files, actions, indexes and link connections with full cascading, while translations
 * are only removed along with it. Lombok generates the accessors, constructors and builder. The
 * hand-written getters for actions and indexes replace null with an empty set, so the add methods
 * work on any instance. getExpirationDate turns the stored expiration text into a Date according
 * to expirationType.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.exception.IllegalExpirationTypeException;
import com.valdador.pwfl.translation.configElements.DocumentClassTranslation;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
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
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name="pm_docclasses")
@SequenceGenerator(name = "pm_docclasses_id_seq", sequenceName = "pm_docclasses_id_seq")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DocumentClass {

	/**
	 * Not final, so reassigning it changes the default for instances created afterwards.
	 */
	public static String DEFAULT_LOGICAL_CONNECTION = "AND";
	
	/**
	 * Association paths named after this entity's fields; JOIN_DEVICE goes through directory to
	 * that entity's device property.
	 */
	public static final String JOIN_DEVICE = "directory.device";
	public static final String JOIN_DIRECTORY = "directory";
	public static final String JOIN_INDEXES = "indexes";
	public static final String JOIN_ACTIONS = "actions";
	public static final String JOIN_FILES = "files";
	public static final String JOIN_TRANSLATIONS = "translations";

	/**
	 * Shared by the column annotations below, so other code can refer to the same column names.
	 */
	public static final String NAME_COLUMN_NAME = "docclassname";
	public static final String DESC_COLUMN_NAME = "docclassdescription";

	/**
	 * Property access makes the provider read and write the id through getId and setId instead of
	 * the field.
	 */
	@Id
	@Column(name = "id")
	@Access(AccessType.PROPERTY)
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_docclasses_id_seq")
	private Long id;

	@Column(name = DocumentClass.NAME_COLUMN_NAME, unique = true)
	private String name;

	/**
	 * Not persisted; holds display text filled in outside the mapping.
	 */
	@Transient
	private String translatedName;

	@Column(name = DocumentClass.DESC_COLUMN_NAME)
	private String description;

	@Transient
	private String translatedDescription;

	@Column(name = "maxfilesize")
	private Long maxFileSize;

	/**
	 * Its meaning depends on expirationType: a year-month-day date for "endDay", or a whole number
	 * of days for "period" and "dayCnt".
	 */
	@Column(name = "docclassexpiretiondate")
	private String expiration;

	@Column(name = "docclassexpiretiontype")
	private String expirationType;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "docclassdirectoryid", nullable = false)
	private Directory directory;

	@Column(name = "docclassencoding")
	private boolean encoding;

	@Column(name = "docclasscompressing")
	private boolean compressing;

	@Column(name = "showbylink")
	private boolean showByLink;

	@Column(name = "docclassftsserverid")
	private Long ftsServerId;

	private String cipherAlgorithm;

	private Long keyLength;

	@Column(name="ciphermode")
	@Enumerated(EnumType.STRING)
	private CipherMode cipherMode;

	@Column(name = "docclassorderid")
	private Long orderId;

	@Column(name = "docclassindexpath")
	private String indexPath;

	@Column(name = "docclassindex")
	private boolean indexing;

	@Column(name = "logicalconn")
	@Builder.Default
	private String logicalConnection = DEFAULT_LOGICAL_CONNECTION;

	@Column(name = "docclassiconname", nullable = false)
	@Enumerated(EnumType.STRING)
	@Builder.Default
	private DivanteIcon iconName = DivanteIcon.FOLDER;

	@Column(name = "docclassiconcolor", nullable = false)
	@Enumerated(EnumType.STRING)
	@Builder.Default
	private DivanteColor iconColor = DivanteColor.BLUE;

	@Column(name = "allowed_extensions")
	private String allowedExtensions;

	@Column(name = "blocked_extensions")
	private String blockedExtensions;

	/**
	 * CascadeType.ALL propagates persist, merge and remove from the class to its files.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, mappedBy = "documentClass")
	private Set<WfFile> files;

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "documentClass", cascade = CascadeType.ALL)
	private Set<DocumentClassAction> actions;

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "documentClass", cascade = CascadeType.ALL)
	private Set<DocumentClassIndex> indexes;
	
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, mappedBy = "documentClass")
	private Set<LinkConnection> linkConnections;
	
	/**
	 * Only removal cascades here, so translations must be persisted on their own.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "translatedEntity", cascade = CascadeType.REMOVE)
	private List<DocumentClassTranslation> translations;

	public DocumentClass(@NonNull Long id) {
		this.id = id;
	}

	/**
	 * Stores the newly created set in the field, so elements added through the returned set stay
	 * on this entity.
	 */
	public Set<DocumentClassAction> getActions() {
		if (actions == null) {
			actions = new HashSet<>();
		}
		return actions;
	}

	public Set<DocumentClassIndex> getIndexes() {
		if (indexes == null) {
			indexes = new HashSet<>();
		}
		return indexes;
	}

	/**
	 * Backed by a HashSet, so an index equal to one already present is not added again.
	 */
	public void addIndex(DocumentClassIndex index) {
		this.getIndexes().add(index);
	}

	public void addAction(DocumentClassAction action) {
		this.getActions().add(action);
	}

	/**
	 * Returns null if either field is missing or blank, or if the type is not recognised. An
	 * unparseable date raises ParseException, and a non-numeric day count raises
	 * NumberFormatException.
	 */
	@Transient
	public Date getExpirationDate() throws ParseException, IllegalExpirationTypeException {
		if(expirationType == null || StringUtils.isBlank(expiration))
			return null;
		if(expirationType.equals("endDay"))
			return  new SimpleDateFormat("y-M-d").parse(expiration);
		// Counts from the current time: "30" gives now plus 30 days, and "-5" gives a time five
		// days ago.
		if(expirationType.equals("period") || expirationType.equals("dayCnt")) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.DATE, Integer.valueOf(expiration));
			return calendar.getTime();
		}
		return null;
	}
}
