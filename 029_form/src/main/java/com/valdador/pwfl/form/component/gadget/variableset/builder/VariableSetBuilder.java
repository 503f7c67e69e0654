/*
 * Declares the contract for producing a VariableSet from activity info, a gadget id and a data
 * index, either as a live instance or as a history view, and for applying a form template Item to
 * an existing set.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.template.Item;
import com.valdador.pwfl.form.util.object.ActivityInfo;

public interface VariableSetBuilder {

	VariableSet build(ActivityInfo activityInfo, String id, boolean readOnly, boolean lockable, int dataIndex);

	VariableSet buildToHistory(ActivityInfo activityInfo, String id, int dataIndex);

	VariableSet applyFormTemplate(VariableSet varSet, Item formTemplate);

}
