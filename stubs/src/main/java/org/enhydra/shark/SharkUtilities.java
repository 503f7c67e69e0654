/* Stand-in for org.enhydra.shark.SharkUtilities of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark;

import java.util.Date;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.internal.working.WfActivityInternal;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.FormalParameter;

public class SharkUtilities {

	private SharkUtilities() {
	}

	public static WfActivityInternal getActivity(SharkTransaction t, String processId, String activityId) throws BaseException {
		return SharkEngineManager.getInstance().getActivity(processId, activityId);
	}

	/**
	 * The initial value of a data field (or formal parameter), typed by its basic type: STRING gives
	 * the text, INTEGER a Long, FLOAT a Double, BOOLEAN a Boolean, DATETIME a Date (from milliseconds);
	 * with no initial value, the type's empty value (or null when forceDefault is false and the type
	 * has none).
	 */
	public static Object getInitialValue(XMLCollectionElement variable, boolean forceDefault) {
		DataType dataType = variable instanceof DataField ? ((DataField) variable).getDataType()
				: variable instanceof FormalParameter ? ((FormalParameter) variable).getDataType() : null;
		String type = dataType == null ? "STRING" : dataType.getDataTypes().getBasicType().getType();
		String init = variable instanceof DataField ? ((DataField) variable).getInitialValue().trim() : "";
		if (init.length() >= 2 && init.startsWith("\"") && init.endsWith("\"")) {
			init = init.substring(1, init.length() - 1);
		}
		try {
			switch (type) {
			case "INTEGER":
				return init.isEmpty() ? Long.valueOf(0) : Long.valueOf(init);
			case "FLOAT":
				return init.isEmpty() ? Double.valueOf(0) : Double.valueOf(init);
			case "BOOLEAN":
				return Boolean.valueOf(init);
			case "DATETIME":
				return init.isEmpty() ? (forceDefault ? new Date(0) : null) : new Date(Long.parseLong(init));
			default:
				return init;
			}
		} catch (NumberFormatException ex) {
			return init;
		}
	}
}
