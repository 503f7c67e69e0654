/* Stand-in for org.enhydra.shark.api.client.wfservice.UserGroupAdministration of the workflow engine (outside code that no registry serves), written from the program's callers: the engine's users and groups. */
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public class UserGroupAdministration {

	private static SharkEngineManager engine() {
		return SharkEngineManager.getInstance();
	}

	public boolean doesUserExist(String username) throws BaseException {
		return engine().doesUserExist(username);
	}

	public boolean doesGroupExist(String group) throws BaseException {
		return engine().doesGroupExist(group);
	}

	public void createGroup(String group, String description) throws BaseException {
		if (engine().doesGroupExist(group)) {
			throw new BaseException("Group " + group + " exists");
		}
		engine().createGroup(group, description);
	}

	public String getGroupDescription(String group) throws BaseException {
		return engine().getGroupDescription(group);
	}

	public boolean doesUserBelongToGroup(String group, String username) throws BaseException {
		return engine().getGroupMembers(group).contains(username);
	}

	public void addUserToGroup(String group, String username) throws BaseException {
		if (!engine().doesGroupExist(group)) {
			throw new BaseException("No group " + group);
		}
		engine().getGroupMembers(group).add(username);
	}

	public void removeUserFromGroup(String group, String username) throws BaseException {
		engine().getGroupMembers(group).remove(username);
	}

	public void setPassword(String username, String password) throws BaseException {
		engine().setPassword(username, password);
	}

	public String getUserRealName(String username) throws BaseException {
		return engine().getUserRealName(username);
	}

	public String getUserRealName(UserTransaction t, String username) throws BaseException {
		return getUserRealName(username);
	}

	public String getUserEMailAddress(String username) throws BaseException {
		return engine().getUserEMailAddress(username);
	}
}
