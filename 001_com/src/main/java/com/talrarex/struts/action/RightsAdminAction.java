/*
 * Builds the lists of system rights shown on the rights administration screen, and guards the
 * entry point to that screen. GetSystemRightList and GetFlatSystemRightList walk the same fixed
 * sequence of right-tree sections inside one Hibernate transaction each, and pass each section to
 * a Tools helper together with a translated label. The first collects the results into a list; the
 * second collects them into a map and then flattens its values into a list. Three sections appear
 * only when their system property is on, and both methods check the same flags. execute does not
 * call either list method; it only checks the session and admin status and picks a forward.
 */
package com.talrarex.struts.action;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.i18n.I18N;
import com.talrarex.util.Authorization;
import com.talrarex.util.SystemProtectionFlat;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.extern.slf4j.Slf4j;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

@Slf4j
public class RightsAdminAction extends Action {
	/**
	 * Built without a request, so labels come from whatever locale the no-argument I18N
	 * constructor picks, not from the caller's locale; it is shared by both list methods on this
	 * instance.
	 */
	private final I18N oMessage = new I18N();

	/**
	 * Returns the section-by-section rights list; each helper call receives the list built so far
	 * and its return value replaces it, so the calls run in a fixed order: system, administration,
	 * archive, document classes, links, workflow, processes and their sub-views, calendar,
	 * reports, optional user account, plugins, optional views, and the dashboard-hiding right.
	 */
	public ArrayList GetSystemRightList() {
		ArrayList alSystemProtection = new ArrayList();
		// Kept outside the try so the catch block can tell whether a transaction was ever started.
		Transaction transaction = null;
		try {
			Session session = HibernateUtil.getSession();
			// All section lookups share this one session and transaction, so either every read
			// runs before the commit or the whole batch is rolled back.
			transaction = session.beginTransaction();
			/////////////////////////////////////////////////////////////////System
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().build(), oMessage.getString("System"), alSystemProtection);
			
			/////////////////////////////////////////////////////////////////Administration
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().admin().build(), oMessage.getString("Administracja"), alSystemProtection);
			
			/////////////////////////////////////////////////////////////////Archive
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().archive().build(), oMessage.getString("Archiwum"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Archive docClasses
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().archive().docClasses().build(), oMessage.getString("Klasy_dokumentow"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Archive links
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().archive().links().build(), oMessage.getString("Zestawy_dokumentow"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Workflow
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().workflow().build(), oMessage.getString("Obieg_dokumentow"), alSystemProtection);
			
			/////////////////////////////////////////////////////////////////Processes
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().create().build(), oMessage.getString("Tworzenie_procesow"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Processes view
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().view().build(), oMessage.getString("Wyszukiwanie_procesow"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Processes stats
			if (SystemProperties.getBoolean(DefinedSystemParameter.SHOW_STATISTICS)) {
				// Included only when SHOW_STATISTICS is on; GetFlatSystemRightList tests the same
				// flag, so both lists cover the same sections for a given configuration.
				alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().stats().build(), oMessage.getString("Statystyki_procesow"), alSystemProtection);
			}

			/////////////////////////////////////////////////////////////////Processes history
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().history().build(), oMessage.getString("History"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Calendar
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().workflow().calendar().build(), oMessage.getString("Kalendarz"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Reports
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().reports().build(), oMessage.getString("Raporty"), alSystemProtection);

			/////////////////////////////////////////////////////////////////User Account
			if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_USER_ACCOUNT_RIGHT)) {
				// Included only when OPTIONAL_USER_ACCOUNT_RIGHT is on.
				alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().userAccount().build(), oMessage.getString("Konto_uzytkownika"), alSystemProtection);
			}

			/////////////////////////////////////////////////////////////////Plugins
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().plugins().build(), oMessage.getString("Moduly"), alSystemProtection);

			/////////////////////////////////////////////////////////////////Views         
			if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT)) {
				// Included only when OPTIONAL_VIEWS_RIGHT is on.
				alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().system().views().build(), oMessage.getString("Widoki"), alSystemProtection);
			}

			/////////////////////////////////////////////////////////////////Ukryj pulpit systemowy          
			alSystemProtection = Tools.AddRightsToSystemRights(session, RightTreeBuilder.builder().hideSystemDashboard().build(), oMessage.getString("Ukryj_pulpit_systemowy"), alSystemProtection);

			// Commit happens before the return, so a commit failure is also a HibernateException
			// and goes through the rollback path below.
			transaction.commit();
			return alSystemProtection;
		} catch (HibernateException he) {
			// rollback transaction
			try {
				// transaction is still null when getSession or beginTransaction threw, and then
				// there is nothing to roll back.
				if (transaction != null) {
					transaction.rollback();
				}
			} catch (HibernateException he1) {
				// A failed rollback is only logged, so the caller always receives the original
				// exception he rather than this secondary one.
				log.error(he1.getMessage(), he1);
			}
			throw he;
		}
	}

	/**
	 * Same section sequence and flags as GetSystemRightList, but the helper accumulates into a map
	 * whose keys are cast to String user names and whose values are SystemProtectionFlat entries,
	 * giving one flat entry per key instead of one block per section.
	 */
	public ArrayList GetFlatSystemRightList() {
		ArrayList alSystemProtection = new ArrayList();
		// The map returned by each helper call is reassigned here, so a later section can update
		// an entry created by an earlier one for the same key.
		HashMap hmUsers = new HashMap();
		Transaction transaction = null;
		try {
			Session session = HibernateUtil.getSession();
			transaction = session.beginTransaction();
			/////////////////////////////////////////////////////////////////System
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().build(), oMessage.getString("System"), hmUsers);

			/////////////////////////////////////////////////////////////////Administration
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().admin().build(), oMessage.getString("Administracja"), hmUsers);

			/////////////////////////////////////////////////////////////////Archive
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().archive().build(), oMessage.getString("Archiwum"), hmUsers);

			/////////////////////////////////////////////////////////////////Archive docClasses
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().archive().docClasses().build(), oMessage.getString("Klasy_dokumentow"), hmUsers);

			/////////////////////////////////////////////////////////////////Archive links
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().archive().links().build(), oMessage.getString("Zestawy_dokumentow"), hmUsers);

			/////////////////////////////////////////////////////////////////Workflow
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().workflow().build(), oMessage.getString("Obieg_dokumentow"), hmUsers);

			/////////////////////////////////////////////////////////////////Processes
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().create().build(), oMessage.getString("Tworzenie_procesow"), hmUsers);

			/////////////////////////////////////////////////////////////////Processes view
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().view().build(), oMessage.getString("Wyszukiwanie_procesow"), hmUsers);

			/////////////////////////////////////////////////////////////////Processes stats
			if (SystemProperties.getBoolean(DefinedSystemParameter.SHOW_STATISTICS)) {
				hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().stats().build(), oMessage.getString("Statystyki_procesow"), hmUsers);
			}

			/////////////////////////////////////////////////////////////////Processes history
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().workflow().processes().history().build(), oMessage.getString("History"), hmUsers);

			/////////////////////////////////////////////////////////////////Calendar
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().workflow().calendar().build(), oMessage.getString("Kalendarz"), hmUsers);

			/////////////////////////////////////////////////////////////////Reports
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().reports().build(), oMessage.getString("Raporty"), hmUsers);

			/////////////////////////////////////////////////////////////////User Account
			if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_USER_ACCOUNT_RIGHT)) {
				hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().userAccount().build(), oMessage.getString("Konto_uzytkownika"), hmUsers);
			}

			/////////////////////////////////////////////////////////////////Plugins
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().plugins().build(), oMessage.getString("Moduly"), hmUsers);

			/////////////////////////////////////////////////////////////////Views         
			if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT)) {
				hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().system().views().build(), oMessage.getString("Widoki"), hmUsers);
			}

			/////////////////////////////////////////////////////////////////Ukryj pulpit systemowy          
			hmUsers = Tools.AddRightsToFlatSystemRights(session, RightTreeBuilder.builder().hideSystemDashboard().build(), oMessage.getString("Ukryj_pulpit_systemowy"), hmUsers);
			// The map is only read after a successful commit; on failure the exception is rethrown
			// and the conversion below never runs.
			transaction.commit();
		} catch (HibernateException he) {
			// rollback transaction
			try {
				if (transaction != null) {
					transaction.rollback();
				}
			} catch (HibernateException he1) {
				log.error(he1.getMessage(), he1);
			}
			throw he;
		}
		// HashMap iteration order is unspecified, so the order of entries in the returned list is
		// not tied to user names or to section order.
		Object[] aObj = hmUsers.keySet().toArray();
		for (int y = 0; y < aObj.length; y++) {
			String sUserName = (String) aObj[y];
			// Each value is cast to SystemProtectionFlat; a value of another type put in by the
			// helper would fail here with ClassCastException.
			SystemProtectionFlat systemProtectionFlat = (SystemProtectionFlat) hmUsers.get(sUserName);
			alSystemProtection.add(systemProtectionFlat);
		}
		return alSystemProtection;
	}

	/**
	 * Gatekeeper for the rights screen: it only decides which forward to use and builds no data
	 * itself.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws BaseException {
		log.info("******************************RightsAdminAction********************");

		// false means no new session is created for a visitor without one, which is what lets the
		// null check detect a missing login.
		HttpSession session = request.getSession(false);
		String username = null;
		if (session != null) {
			username = (String) session.getAttribute("username");
		}
		// A session that exists but has no username attribute is treated the same as having no
		// session at all.
		if ((session == null) || (username == null)) {
			return mapping.findForward("disconnect");
		} else if (!Authorization.checkIsUserAdmin(username)) {
			// Logged-in users who are not administrators are sent to the welcome forward instead
			// of the rights screen.
			return mapping.findForward("welcome");
		}
		// Reached only by an administrator with a valid session.
		return mapping.findForward("showRights");
	}
}
