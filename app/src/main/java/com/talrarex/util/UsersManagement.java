package com.talrarex.util;

import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Users' settings the administration screens read, the users of a role, and the change of a user's login.
 */
public class UsersManagement {

	public UsersManagement() {
	}

	/** For the roles of a package; a role's id (pm_roles' id) names it in one package already. */
	public UsersManagement(String packageId) {
	}

	/** The logins of the user's superiors (the holders of the positions above the user's). */
	public static ArrayList<String> getUserSuperior(String userName) {
		return new ArrayList<>(FinderFactory.getPositionFinder().getUserSuperiors(userName));
	}

	/** The logins of the users holding a position that grants the role, each once. */
	public ArrayList<String> GetAllUsersForRole(Long roleId) {
		ArrayList<String> users = new ArrayList<>();
		for (Position position : FinderFactory.getPositionFinder().findByRole(roleId, "user")) {
			if (position.getUser() != null && !users.contains(position.getUser().getUserName())) {
				users.add(position.getUser().getUserName());
			}
		}
		return users;
	}

	/** The number of rows a page of a list holds for the user (the user's page size setting). */
	public static int getUserDefinedPageSize(String userName) {
		return ServiceFactory.getUserSettingsService().getUserPageSize(userName);
	}

	/**
	 * Renames the user oldLogin to newLogin, his rights with him; changedBy is the administrator
	 * who asked for it. The scheduled task of a change of login runs it.
	 */
	public static void ChangeUserLogin(String oldLogin, String newLogin, String changedBy) {
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			User user = session.createQuery("from User where userName = :name", User.class).setParameter("name", oldLogin)
					.uniqueResult();
			if (user == null) {
				throw new IllegalArgumentException("No user " + oldLogin);
			}
			user.setUserName(newLogin);
			session.createQuery("update Right set resource = :newLogin where resource = :oldLogin and isGroup = false")
					.setParameter("newLogin", newLogin).setParameter("oldLogin", oldLogin).executeUpdate();
		});
		Authorization.invalidateCache();
		Logger.getLogger(UsersManagement.class).info("The login of user " + oldLogin + " is " + newLogin + " now, as "
				+ changedBy + " asked");
	}
}
