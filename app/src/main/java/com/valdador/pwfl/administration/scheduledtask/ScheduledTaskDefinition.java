/*
 * Extends the component definition with one flag that says whether a run of the task may be
 * cancelled. The parent holds everything else.
 */
package com.valdador.pwfl.administration.scheduledtask;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.Icon;
import com.valdador.pwfl.workflow.component.ContextVariable;

import java.util.List;

/**
 * Component definition of a scheduled task, which also says whether a running task may be
 * cancelled.
 */
public class ScheduledTaskDefinition extends ComponentDefinition {

	private final boolean cancelable;

	public ScheduledTaskDefinition(String id,
			String documentationLink,
			LocalizedString name,
			LocalizedString description,
			Icon icon,
			List<Category> categories,
			List<ParameterDefinition<?>> parameters,
			boolean cancelable,
			List<ContextVariable<?>> contextVariables,
			LocalizedString deprecationDescription) {
		// Every argument except cancelable goes to the parent unchanged and in the parent's order.
		// Here cancelable sits between parameters and contextVariables, so callers must keep that
		// position.
		super(id, documentationLink, name, description, icon, categories, parameters, contextVariables, deprecationDescription);
		this.cancelable = cancelable;
	}

	public boolean isCancelable() {
		return cancelable;
	}
}
