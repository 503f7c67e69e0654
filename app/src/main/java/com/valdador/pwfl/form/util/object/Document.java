package com.valdador.pwfl.form.util.object;

import lombok.Getter;
import lombok.Setter;

/**
 * A document of an activity as the document view shows it.
 */
@Getter
@Setter
public class Document {

	private String description;
	private Long documentClassId;
	private Long fileId;
	private String name;
	private String nameEncoded;
	private boolean allowDisplayByOffice365;
	private boolean allowDisplayByGoogleDocs;

}
