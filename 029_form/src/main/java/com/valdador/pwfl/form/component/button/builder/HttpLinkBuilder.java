package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.HttpLink;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/** The Interface HttpLinkBuilder. */
public interface HttpLinkBuilder {

	/**
	 * Creates the link.
	 * 
	 * @param activityInfo
	 *            the activity info
	 * @param extAttrValue
	 *            the ext attr value
	 * @return the http link
	 */
	public HttpLink build(ActivityInfo activityInfo, String extAttrValue);

}
