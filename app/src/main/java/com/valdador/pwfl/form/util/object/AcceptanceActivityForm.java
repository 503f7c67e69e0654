package com.valdador.pwfl.form.util.object;

import java.util.Locale;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;
import org.enhydra.shark.api.SharkTransaction;

/**
 * The activity being accepted as variables setters see it: the activity, the action, the user and the process context.
 */
@Getter
@Setter
public class AcceptanceActivityForm {

	private String actionName;
	private String activityId;
	private Boolean checkForm;
	private Locale locale;
	private Map<String,Object> processContext;
	private String processId;
	private SharkTransaction transaction;
	private String userId;

}
