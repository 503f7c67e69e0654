package com.talrarex.database.documentViews.dto;

import lombok.Data;

/** A document view as the API receives it to add or change one (showOn: a DocumentViewDisplayLocation's name). */
@Data
public class AddDocumentViewsTableDto {

	private String documentViewName;
	private String documentViewDesc;
	private String procDefId;
	private String taskDefId;
	private String userId;
	private Long docClassId;
	private Boolean descending;
	private Integer amount;
	private String regex;
	private String showOn;
	private Boolean displayByOffice365;
	private Boolean displayByGoogleDocs;
}
