/* Stand-in for org.enhydra.shark.api.client.wfservice.SharkConnection of the workflow engine (outside code that no registry serves), written from the program's callers: a user's connection, through which processes are created. */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public class SharkConnection {

	private String username;

	public void connect(String username, String password, String engineName, String scope) throws BaseException, ConnectFailed {
		connect(null, username, password, engineName, scope);
	}

	public void connect(SharkTransaction t, String username, String password, String engineName, String scope)
			throws BaseException, ConnectFailed {
		if (username == null || username.isEmpty()) {
			throw new ConnectFailed("No user name");
		}
		this.username = username;
	}

	public void disconnect() throws BaseException, NotConnected {
		disconnect(null);
	}

	public void disconnect(SharkTransaction t) throws BaseException, NotConnected {
		connected();
		username = null;
	}

	private void connected() throws NotConnected {
		if (username == null) {
			throw new NotConnected("Not connected");
		}
	}

	public WfProcess createProcess(String packageId, String processDefinitionId) throws BaseException, NotConnected {
		return createProcess(null, packageId, processDefinitionId);
	}

	/** A new, not yet started process of the newest version of the package, requested by the connected user. */
	public WfProcess createProcess(SharkTransaction t, String packageId, String processDefinitionId) throws BaseException, NotConnected {
		connected();
		return SharkEngineManager.getInstance().createProcess(packageId, processDefinitionId, username, null);
	}
}
