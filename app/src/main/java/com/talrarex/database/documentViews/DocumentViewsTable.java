package com.talrarex.database.documentViews;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document view: which documents of a document class a task of a process shows a user (all
 * users when user_id is empty), newest or oldest first, how many, which file names (regex), and
 * whether they may open in Office 365 or Google Docs.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DocumentViewsTable {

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
	private Boolean displayByOffice365;
	private Boolean displayByGoogleDocs;

}
