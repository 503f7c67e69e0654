/*
 * Mutable holder for one form: the activity and process definitions it belongs to, its ordered
 * elements, its accept buttons and its auto-update entries. FormService.getForm returns one for a
 * process id and activity id. Every field starts null, and each setter stores the given reference
 * as is, so changes made through a getter's list show in the form.
 */
package com.valdador.pwfl.workflow.form;

import com.valdador.pwfl.workflow.activity.ActivityDefinition;
import com.valdador.pwfl.workflow.process.ProcessDefinition;

import java.util.List;

public class Form {

	private ActivityDefinition activityDefinition;
	private List<AutoUpdate> autoUpdates;
	private ProcessDefinition processDefinition;
	private List<FormElement> elements;
	private List<AcceptButton> buttons;

	public ActivityDefinition getActivityDefinition() {
		return activityDefinition;
	}

	public void setActivityDefinition(ActivityDefinition activityDefinition) {
		this.activityDefinition = activityDefinition;
	}

	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	public List<FormElement> getElements() {
		return elements;
	}

	public void setElements(List<FormElement> elements) {
		this.elements = elements;
	}

	public List<AcceptButton> getButtons() {
		return buttons;
	}

	public void setButtons(List<AcceptButton> buttons) {
		this.buttons = buttons;
	}

	public List<AutoUpdate> getAutoUpdates() {
		return autoUpdates;
	}

	public void setAutoUpdates(List<AutoUpdate> autoUpdates) {
		this.autoUpdates = autoUpdates;
	}

}
