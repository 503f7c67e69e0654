package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.EventType;
import java.util.List;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;

/**
 * Automatic update of form fields: when the event happens, the data sources are asked and the destinations filled.
 */
@Getter
@Setter
public class AutoUpdate {

	private String actionSource;
	private String buttonName;
	private List<String> datasources;
	private List<Destination> destinations;
	private String errorMessage;
	private EventType eventType;
	private String loadingText;
	private Map<String,String> params;
	private String taskName;

}
