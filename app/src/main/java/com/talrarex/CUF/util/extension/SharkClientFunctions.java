/*
 * Reads and writes the variables of a process or activity through the workflow engine, inside the
 * caller's transaction st. The getters return a new HashMap copied from the engine's context, so
 * changes to it take effect only when passed back to a setter.
 */
package com.talrarex.CUF.util.extension;

import com.talrarex.util.SharkFunctions;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

/**
 * The variables of a running process or activity, read and written in the caller's engine
 * transaction.
 */
public final class SharkClientFunctions {

	private SharkClientFunctions() {
	}

	public static Map<String, Object> getProcessContextMap(SharkTransaction st, String processId) throws BaseException {
		return new HashMap<String, Object>(SharkFunctions.getWfProcess(st, processId).process_context(st));
	}

	public static void setProcessContextMap(SharkTransaction st, String processId, Map<String, Object> context)
			throws Exception {
		SharkFunctions.getWfProcess(st, processId).set_process_context(st, context);
	}

	public static Map<String, Object> getActivityContextMap(SharkTransaction st, String processId, String activityId)
			throws BaseException {
		return new HashMap<String, Object>(SharkFunctions.getWfActivity(st, processId, activityId).process_context(st));
	}

	public static void setActivityContextMap(SharkTransaction st, String processId, String activityId,
			Map<String, Object> context) throws Exception {
		// An activity's variables are written through set_result, while its reads come from
		// process_context.
		SharkFunctions.getWfActivity(st, processId, activityId).set_result(st, context);
	}
}
