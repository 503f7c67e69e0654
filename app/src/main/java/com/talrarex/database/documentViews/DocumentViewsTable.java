package com.talrarex.database.documentViews;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document view: which documents of a document class a task of a process shows a user (all
 * users when user_id is empty), newest or oldest first, how many, which file names (regex), where
 * (the form, the history or both), and whether they may open in Office 365 or Google Docs.
 */
@Entity
@Table(name = "pm_documentviews")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DocumentViewsTable {

	private static final String SEQ = "pm_documentviews_id_seq";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
	@SequenceGenerator(name = SEQ, sequenceName = SEQ)
	private Long id;
	private String document_view_name;
	private String document_view_desc;
	private String proc_def_id;
	private String task_def_id;
	private String user_id;
	private Long doc_class_id;
	private Boolean is_descending;
	private Integer amount;
	private String regex;
	/** A view made without these (as the synchronization makes one) shows everywhere, with no external preview. */
	@Enumerated(EnumType.STRING)
	@Builder.Default
	private DocumentViewDisplayLocation showOn = DocumentViewDisplayLocation.SHOW_ALL;
	@Builder.Default
	private Boolean displayByOffice365 = false;
	@Builder.Default
	private Boolean displayByGoogleDocs = false;

}
