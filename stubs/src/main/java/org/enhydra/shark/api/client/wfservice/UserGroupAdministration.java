/* Stand-in for org.enhydra.shark.api.client.wfservice.UserGroupAdministration of the workflow engine (outside code that no registry serves), written from the program's callers: the engine's users and groups, which are the program's own (the administration screens make a group here and list it from the program's tables), so each call goes to the program's UserService. */
package org.enhydra.shark.api.client.wfservice;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public class UserGroupAdministration {

	private interface Call<T> {
		T run(UserService users) throws Exception;
	}

	private static <T> T users(Call<T> call) throws BaseException {
		try {
			return call.run(ServiceFactory.getUserService());
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseException(e.getMessage(), e);
		}
	}

	public boolean doesUserExist(String username) throws BaseException {
		return users(users -> users.getUser(username, true) != null);
	}

	public boolean doesGroupExist(String group) throws BaseException {
		return users(users -> users.getGroup(group) != null);
	}

	public void createGroup(String group, String description) throws BaseException {
		users(users -> {
			UserGroup userGroup = new UserGroup(group);
			userGroup.setDescription(description);
			users.createGroup(userGroup);
			return null;
		});
	}

	public String getGroupDescription(String group) throws BaseException {
		return users(users -> {
			UserGroup userGroup = users.getGroup(group);
			return userGroup == null ? null : userGroup.getDescription();
		});
	}

	public boolean doesUserBelongToGroup(String group, String username) throws BaseException {
		return users(users -> {
			User user = users.getUser(username, true, "groups");
			return user != null && user.getGroups().stream().anyMatch(userGroup -> userGroup.getName().equals(group));
		});
	}

	public void addUserToGroup(String group, String username) throws BaseException {
		users(users -> {
			users.addUserToGroup(username, group);
			return null;
		});
	}

	public void removeUserFromGroup(String group, String username) throws BaseException {
		users(users -> {
			users.removeUserFromGroup(username, group);
			return null;
		});
	}

	public void setPassword(String username, String password) throws BaseException {
		users(users -> {
			users.changeUserPassword(username, password);
			return null;
		});
	}

	public String getUserRealName(String username) throws BaseException {
		return users(users -> {
			User user = users.getUser(username, true);
			return user == null || user.getFullName().isEmpty() ? username : user.getFullName();
		});
	}

	/**
	 * The transaction argument is ignored in this stub, and the name is read through the same
	 * UserService call as the one-argument form, unlike the engine, which reads the user within
	 * the given transaction.
	 */
	public String getUserRealName(UserTransaction t, String username) throws BaseException {
		return getUserRealName(username);
	}

	public String getUserEMailAddress(String username) throws BaseException {
		return users(users -> {
			User user = users.getUser(username, true);
			return user == null || user.getEmail() == null ? "" : user.getEmail();
		});
	}
}
