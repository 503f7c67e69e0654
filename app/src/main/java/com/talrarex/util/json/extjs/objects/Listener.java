package com.talrarex.util.json.extjs.objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A handler of an event of an ExtJS object.
 */
@Getter
@AllArgsConstructor
public class Listener {

	private String objectType;
	private String eventName;
	private String handler;
}
