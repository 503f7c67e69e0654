/*
 * Builds borderless tab panels with a title and the tab-panel CSS class, plus header containers
 * whose HTML wraps the header text in a styled div and paragraph.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.stereotype.Builder;

/**
 * Implementation of {@link TabBuilder}
 *
 */
@Builder("tabBuilder")
public class TabBuilderImpl implements TabBuilder {

	@Override
	public Panel build(String id, String title) {
		Panel panel = new Panel();
		panel.setId(id);
		panel.setBorder(false);
		panel.setTitle(title);
		panel.setCls("tab-panel");
		return panel;
	}

	@Override
	public Container buildHeader(String header) {
		Container container = new Container();
		container.setHtml(buildHeaderContent(header));
		return container;
	}

	/**
	 * The header is inserted as-is between the tags, so "Details" gives <div class='content-header
	 * form-tab-header'><p>Details</p></div>.
	 */
	private String buildHeaderContent(String header) {
		StringBuilder sb = new StringBuilder();
		sb.append("<div class='content-header form-tab-header'>");
		sb.append("<p>");
		sb.append(header);
		sb.append("</p>");
		sb.append("</div>");
		return sb.toString();
	}
}
