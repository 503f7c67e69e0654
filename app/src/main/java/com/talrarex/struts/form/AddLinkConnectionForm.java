package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A connection of a link to a document class: the class, and the class's index for each link index
 * as "linkIndexId=docClassIndexId" pairs joined by "&".
 */
@Getter
@Setter
public class AddLinkConnectionForm extends ActionForm {

	private String linkId;
	private String docClassId;
	private String values;
}
