/*
 * Contract for building a header container from a given header text.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.container.Container;

public interface ActivityHistoryHeaderPanelBuilder {

	public Container build(String headerText);

}
