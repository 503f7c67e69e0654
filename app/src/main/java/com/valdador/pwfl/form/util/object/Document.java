package com.valdador.pwfl.form.util.object;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.Getter;
import lombok.Setter;

/**
 * A document of an activity as the document view shows it; its name encoded for the document's link.
 */
@Getter
@Setter
public class Document {

	private String description;
	private Long documentClassId;
	private Long fileId;
	private String name;
	private boolean allowDisplayByOffice365;
	private boolean allowDisplayByGoogleDocs;

	public String getNameEncoded() {
		return name == null ? null : URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
