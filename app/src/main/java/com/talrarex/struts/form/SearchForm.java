package com.talrarex.struts.form;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * A search the user saves as a view of its own: its name, the table it searched (searchResult), the screen it came
 * from (source) and its criteria (values, as a query string).
 */
@Getter
@Setter
public class SearchForm extends ActionForm {

	private String searchName;
	private String searchResult;
	private String source;
	private String values;
}
