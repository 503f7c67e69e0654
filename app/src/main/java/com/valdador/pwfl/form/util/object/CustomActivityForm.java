package com.valdador.pwfl.form.util.object;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import lombok.Getter;
import lombok.Setter;

/**
 * The submitted form of an activity as custom validators see it: the activity, the action, the user and the variables (request values win over the activity context).
 */
@Getter
@Setter
public class CustomActivityForm {

	private String actionName;
	private String activityDefId;
	private String activityId;
	private Boolean checkForm;
	private List<String> dcExcluded;
	private List<String> dcIncluded;
	private Locale locale;
	private String packageId;
	private String processDefId;
	private String processId;
	private Boolean skipConfirmations;
	private String userId;
	private Map<String,String> variables;

}
