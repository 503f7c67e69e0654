package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * A file sent from the browser in place of a stored one: the stored file's id (docclassId, as the
 * form names it), the file and the activity of the process it was sent from.
 */
@Getter
@Setter
public class StrutsUploadForm extends ActionForm {

	private String docclassId;
	private String activityId;
	private String processKey;
	private FormFile theFile;
}
