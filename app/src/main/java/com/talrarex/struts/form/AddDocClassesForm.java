package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * A document class as the administrator adds or edits it: name, description, directory (its id),
 * the largest file in kB, encryption and compression, full-text indexing, the logical connection
 * of its rights' conditions and when its documents expire (after a number of days, on a day or
 * after a period, as expireDocumentType says).
 */
@Getter
@Setter
public class AddDocClassesForm extends ActionForm {

	private String docclassId;
	private String docclassName;
	private String docclassDescr;
	private String directoryName;
	private long maxFileSize;
	private String docclassEncoding;
	private String docclassComperssing;
	private String cipherAlgorithm;
	private String keyLenght;
	private String docclassIndexing;
	private String logicalConnection;
	private String expireDocumentType = "";
	private String docclassExpiretion;
	private String docclassExpiretion2;
	private String docclassExpiretion3;

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;
	}
}
