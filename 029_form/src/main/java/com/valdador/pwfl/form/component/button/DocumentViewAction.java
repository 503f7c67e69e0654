/*
 * Holds one view action: a button source given by the caller, plus an action id, title and
 * click-event JS method copied from a DocumentViewActionDto.
 */
package com.valdador.pwfl.form.component.button;

import com.valdador.pwfl.workflow.form.documentview.actions.DocumentViewActionDto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DocumentViewAction {
	private String buttonSource;
	private String actionId;
	private String title;
	private String clickEventJSMethod;

	/**
	 * The DTO must not be null. Its values are read once here, so later changes to the DTO do not
	 * reach this object.
	 */
	public DocumentViewAction(String buttonSource, DocumentViewActionDto documentViewActionDto) {
		this.buttonSource = buttonSource;
		this.actionId = documentViewActionDto.getActionId();
		this.title = documentViewActionDto.getTitle();
		this.clickEventJSMethod = documentViewActionDto.getClickEventJSMethod();
	}
}
