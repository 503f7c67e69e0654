/*
 * Declares how a single variable-set grid column is built. The inputs are the activity info and
 * the XPDL DataField, the per-variable column configurations keyed by variable id, an editable
 * flag, and the groupers whose aggregations can give the column a summary type.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.gadget.variableset.VariableSetColumn;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.DtConf;
import com.valdador.pwfl.form.util.object.Grouper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.DataField;

public interface VariableSetColumnBuilder {

	VariableSetColumn build(ActivityInfo activityInfo, DataField dataField, Map<String, Collection<DtConf>> dtConfColumns,
			boolean editable, List<Grouper> groupers);

}
