package com.valdador.pwfl.form.web.result;

import lombok.Getter;
import lombok.Setter;

/**
 * The answer of an action that builds a part of the form: its JSON definition, which the page
 * script reads.
 */
@Getter
@Setter
public class JsonSubmitResult extends SubmitResult {

	private String json;

}
