/*
 * Holds a tool's activity, process, error-message and UI-fragment settings in mutable fields, with
 * getters and setters generated by Lombok.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.tool.Tool;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RefreshDocumentsViewTool extends Tool {

	private String activityDefId;
	private String activityId;
	private String errorMessage;
	private String processDefId;
	private ActionUIFragment uiFragment;
	
	public RefreshDocumentsViewTool() {
		// Every instance passes this same literal to the Tool constructor.
		super("refreshdocumentsviewtool");
	}

}
