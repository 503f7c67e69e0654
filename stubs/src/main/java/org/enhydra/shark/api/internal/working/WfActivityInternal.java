/* Stand-in for org.enhydra.shark.api.internal.working.WfActivityInternal of the workflow engine (outside code that no registry serves), written from the program's callers. */
package org.enhydra.shark.api.internal.working;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;

public interface WfActivityInternal {

	void set_result(SharkTransaction t, Map<String, Object> result) throws BaseException, InvalidData;
}
