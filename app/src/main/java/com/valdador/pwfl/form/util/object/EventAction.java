package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.EventActionOwner;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

/**
 * A script action run on a component event, built from a form template listener.
 */
@Getter
@Setter
public class EventAction {

	private String handler;
	private String name;
	private List<String> parameters;

	private EventActionOwner owner;

}
