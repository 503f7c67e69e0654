package com.valdador.pwfl.form.template;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * A script listener of a form template item: the event, the handler, who owns it and its parameters.
 */
@Getter
@Setter
public class Listener {

	private String eventName;
	private String handler;
	private String owner;
	private List<String> parameters;

}
