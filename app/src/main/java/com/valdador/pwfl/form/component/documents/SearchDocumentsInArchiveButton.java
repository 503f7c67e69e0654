package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.button.Button;
import lombok.Getter;
import lombok.Setter;

/**
 * Button with its own xtype, "searchdocumentsinarchivebutton", that the form script handles.
 */
@Getter
@Setter
public class SearchDocumentsInArchiveButton extends Button {

	private String activityId;
	private String processId;

	public SearchDocumentsInArchiveButton() {
		super("searchdocumentsinarchivebutton");
	}

	protected SearchDocumentsInArchiveButton(String xtype) {
		super(xtype);
	}

}
