package com.talrarex.database.documentViews.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A document view as the API lists it, with the names of its class, user, process and task. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReadDocumentViewsTableDto {

	private Long id;
	private String documentViewName;
	private String documentViewDesc;
	private String procDefId;
	private String procName;
	private String taskDefId;
	private String taskName;
	private String userId;
	private String userName;
	private Long docClassId;
	private String docClassName;
	private String isDescending;
	private String amount;
	private String regex;
	private String showOn;
	private String displayByOffice365;
	private String displayByGoogleDocs;
}
