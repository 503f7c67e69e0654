/*
 * Builds a document-information window for an activity. A new Window gets its shadow turned off, a
 * fixed body CSS class, and a title that the injected FormTranslator translates from a fixed
 * message key for the given ActivityInfo.
 */
package com.valdador.pwfl.form.component.window.builder;

import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentInfoWindowBuilder")
public class DocumentInfoWindowBuilderImpl implements DocumentInfoWindowBuilder {
	
	/**
	 * Set by Spring field injection, so build throws a NullPointerException on an instance made
	 * with new.
	 */
	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Window build(ActivityInfo activityInfo) {
		Window window = new Window();
		window.setShadow(false);
		window.setTitle(buildTitle(activityInfo));
		window.setBodyCls("form-document-info-window");
		return window;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(
				activityInfo, "Informacje_o_dokumencie");
	}
}
