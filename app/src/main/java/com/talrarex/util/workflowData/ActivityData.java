package com.talrarex.util.workflowData;

import com.talrarex.util.ActionButtons;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.form.component.button.ActionAcceptButton;
import com.valdador.pwfl.form.component.button.builder.ActionAcceptButtonBuilder;
import com.valdador.pwfl.form.util.enumeration.XpdlExtendedAttribute;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * The definitions of activities as the screens read them.
 */
public class ActivityData {

	/**
	 * The accept buttons of the activity definition, in their order; null when the process
	 * definition or its activity is not known.
	 */
	public List<ActionButtons> GetActivityAdditionalButtonsByActivityDefId(String processDefId, String activityDefId) {
		WorkflowProcess process = SharkFunctions.getWorkflowProcessByDefId(processDefId);
		Activity activity = process == null ? null : process.getActivity(activityDefId);
		if (activity == null) {
			return null;
		}
		ActionAcceptButtonBuilder builder = SpringContext.getBean(ActionAcceptButtonBuilder.class);
		List<ActionButtons> buttons = new ArrayList<>();
		for (ExtendedAttribute attribute : activity.getExtendedAttributes()
				.getElementsForName(XpdlExtendedAttribute.ACTION_ACCEPT_BUTTON.name())) {
			ActionAcceptButton button = builder.build(attribute.getVValue());
			buttons.add(new ActionButtons(processDefId, activityDefId, button.getText(), button.getActionName(),
					destination(attribute.getVValue())));
		}
		return buttons;
	}

	/** The value of the button's destination line (key=value lines). */
	private static String destination(String attributeValue) {
		for (String line : StringUtils.defaultString(attributeValue).split("\\R")) {
			if (line.contains("=") && "destination".equalsIgnoreCase(line.substring(0, line.indexOf('=')).trim())) {
				return line.substring(line.indexOf('=') + 1).trim();
			}
		}
		return null;
	}
}
