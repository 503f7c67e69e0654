/*
 * Builds TextArea components on top of the text field builder's setup. Size limits, CSS classes
 * and resize handles are added, and the field is given a state id built from the process
 * definition and the field id. The two-argument build creates the instance and passes it to the
 * build that fills a given one, so subclasses such as the data chooser's text area can reuse the
 * same setup.
 */
package com.valdador.pwfl.form.component.field.builder;

import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.constant.WidthAndHeight;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("textAreaBuilder")
public class TextAreaBuilderImpl implements TextAreaBuilder {
	
	@Autowired
	private TextFieldBuilder textFieldBuilder;

	@Override
	public TextArea build(ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		TextArea field = new TextArea();
		field = build(field, activityInfo, dataField, hidden);
		return field;
	}
	
	@Override
	public TextArea build(TextArea field, ActivityInfo activityInfo, DataField dataField, boolean hidden) {
		// The cast relies on the returned object being the TextArea passed in.
		field = (TextArea) textFieldBuilder.build(field, activityInfo, dataField, hidden);
		field.setCls(buildCls());
		// Reads the label width that the text field setup already set, so this call has to come
		// after it.
		field.setMinWidth(buildMinWidth(field));
		field.setMinHeight(WidthAndHeight.TEXT_AREA_MIN_HEIGHT);
		// Mobile forms get no resize handles; elsewhere the area can be dragged at the bottom, the
		// right edge and the bottom-right corner.
		if (activityInfo.getUiFragment() != ActionUIFragment.FORM_MOBILE) {
			field.setResizable(true);
			field.setResizeHandles("s e se");
		}
		ExtendedAttribute statefulExtendedAttribute = dataField.getExtendedAttributes()
				.getFirstExtendedAttributeForName("NOT_REMEMBER_SIZE");
		// Only the exact value "TRUE" turns saved state off; a missing attribute or any other
		// value keeps the field stateful.
		boolean isNotStateful = (statefulExtendedAttribute != null && statefulExtendedAttribute.getVValue().equals("TRUE"));
		field.setStateful(!isNotStateful);
		field.setStateId(buildStateId(activityInfo, dataField));
		return field;
	}
	
	private String buildCls() {
		StringBuffer cls = new StringBuffer();
		cls.append("form-field");
		cls.append(" ");
		cls.append("form-textarea");
		return cls.toString();
	}
	
	private Integer buildMinWidth(TextArea field) {
		// Example: a label width of 100 gives a minimum width of 100 plus TEXT_AREA_MIN_WIDTH, so
		// the input part keeps at least that constant's width beside the label.
		return field.getLabelWidth() + WidthAndHeight.TEXT_AREA_MIN_WIDTH;
	}
	
	private String buildStateId(ActivityInfo activityInfo, DataField dataField) {
		// Example: process definition "P1" and field "notes" give "state_id_P1_notes". Every
		// activity of that process definition that shows the field shares this id.
		StringBuffer stateId = new StringBuffer();
		stateId.append("state_id_");
		stateId.append(activityInfo.getProcessDefId());
		stateId.append("_");
		stateId.append(dataField.getId());
		return stateId.toString();
	}

	@Override
	public TextArea buildGridEditor(ActivityInfo activityInfo, DataField dataField) {
		TextArea field = new TextArea();
		field = (TextArea) textFieldBuilder.buildGridEditor(field, activityInfo, dataField);
		// Grid editors get no min sizes or state id; they only grow with their content.
		field.setGrow(true);
		return field;
	}

}
