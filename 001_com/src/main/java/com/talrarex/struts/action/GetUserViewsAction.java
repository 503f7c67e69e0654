/*
 * Builds the ordered list of menu entries the user may open and forwards it as alUserViewItems to
 * showUserViewCombo. Entries come from plugin modules, rights-gated main items, the user's
 * document classes, document sets, workflow items and saved search views, in that order. Each
 * UserViewData gets its list position, a key, a parent key (main, docclass, links or myviews), a
 * label, a level from 0 to 2 and an icon path. Rights are read through Authorization.CheckRight
 * over three short-lived connections, each closed in a finally block.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelTable;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.util.Authorization;
import com.talrarex.util.UserViewData;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.web.support.DefaultView;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.context.i18n.LocaleContextHolder;

public class GetUserViewsAction extends Action {
	public static Logger log = Logger.getLogger(GetUserViewsAction.class);
	/**
	 * Resolved from the Spring context once per action instance, in the constructor. It supplies
	 * the plugin modules that contribute DefaultView entries.
	 */
	private ModuleAccessor moduleAccessor;

	public GetUserViewsAction() {
		super();
		moduleAccessor = SpringContext.getBean(ModuleAccessor.class);
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		I18N oMessage = new I18N(request);
		I18NCustom i18nCustom = new I18NCustom(LocaleContextHolder.getLocale());
		HttpSession session = request.getSession(false);
		if (session != null && session.getAttribute("username") != null) {
			String sUserName = (String) session.getAttribute("username");

			ArrayList<UserViewData> alUserViewItems = new ArrayList<UserViewData>();
			UserViewData userViewData = null;

			// Menu plugin aspects
			List<Module<DefaultView>> modules = moduleAccessor.getModules(DefaultView.class);
			for (Module<DefaultView> module : modules) {
				DefaultView definition = module.getObject();
				// The current size is passed before adding, so each entry's first value equals its
				// index in the list. Plugin entries therefore take indexes 0, 1, ... ahead of all
				// built-in items.
				userViewData = new UserViewData(alUserViewItems.size(), module.getKey().getCompleteKey(), "main", definition.getLabel(), 0L, "");
				alUserViewItems.add(userViewData);
			}
			
			DBManagement dbm = new DBManagement();
			int iRes = -1;
			Connection con1 = null;
			try {
				con1 = DBManagement.ConnectToDB();
				iRes = Authorization.CheckRight("System.Admin", sUserName, false, con1);
				// CheckRight results 1 and 0 both grant the entry, and any other value leaves it
				// out. Every right below uses the same test.
				if (iRes == 1 || iRes == 0) {
					userViewData = new UserViewData(alUserViewItems.size(), "admin", "main", oMessage.getString("Administracja"), 0L, "");
					alUserViewItems.add(userViewData);
				}
				iRes = Authorization.CheckRight("System.Workflow.Tasks", sUserName, false, con1);
				if (iRes == 1 || iRes == 0) {
					userViewData = new UserViewData(alUserViewItems.size(), "task", "main", oMessage.getString("Skrzynka_zadan"), 0L, "");
					alUserViewItems.add(userViewData);
				}

				iRes = Authorization.CheckRight("System.Workflow.Processes.create", sUserName, false, con1);
				if (iRes == 1 || iRes == 0) {
					userViewData = new UserViewData(alUserViewItems.size(), "createprocess", "main", oMessage.getString("Utworz_proces"), 0L, "");
					alUserViewItems.add(userViewData);
				}

				iRes = Authorization.CheckRight("System.Archive", sUserName, false, con1);
				// iRes holds the System.Archive result across this lookup. The operation panel
				// entry is added whenever the user has any operation panel, and it is placed
				// before the archive entry.
				OperationPanelTable operationPanelTable = OperationPanelMethods.getFirstOperationPanelForUser(sUserName);
				if (operationPanelTable != null) {
					userViewData = new UserViewData(alUserViewItems.size(), "operationPanel", "main", oMessage.getString("Panel_uzytkownika"), 0L, "");
					alUserViewItems.add(userViewData);
				}
				if (iRes == 1 || iRes == 0) {
					userViewData = new UserViewData(alUserViewItems.size(), "archive", "main", oMessage.getString("Archiwum_dokumentow"), 0L, "");
					alUserViewItems.add(userViewData);
				}

				iRes = Authorization.CheckRight("System.Archive.DocClasses", sUserName, false, con1);
				if (iRes == 1 || iRes == 0) {
					// Level 1 with an arrow icon, unlike the level 0 main items. The document
					// classes added below are level 2 entries with parent docclass.
					userViewData = new UserViewData(alUserViewItems.size(), "docclasses", "main", oMessage.getString("Klasy_dokumentow"), 1L, "pages/images/arrow.png");
					alUserViewItems.add(userViewData);
				}
			} finally {
				DBManagement.CloseConnection(con1);
			}

			// Document classes are loaded outside any connection opened here and are added
			// whatever the System.Archive.DocClasses result was. Their keys are docclass_ followed
			// by the class id.
			DocClassesAction docClassesAction = new DocClassesAction();
			List<DocumentClass> alDocClasses = docClassesAction.GetDocClasses(request, sUserName);
			for (int i = 0; i < alDocClasses.size(); i++) {
				DocumentClass docClass = alDocClasses.get(i);
				userViewData = new UserViewData(alUserViewItems.size(), "docclass_" + docClass.getId(), "docclass", docClass.getName(), 2L, "pages/images/arrow.png");
				alUserViewItems.add(userViewData);
			}

			// The links right is checked on its own connection, and iRes keeps that result for the
			// test after the finally block.
			Connection con2 = null;
			try {
				con2 = DBManagement.ConnectToDB();
				iRes = Authorization.CheckRight("System.Archive.Links", sUserName, false, con2);
			} finally {
				DBManagement.CloseConnection(con2);
			}

			if (iRes == 1 || iRes == 0) {
				userViewData = new UserViewData(alUserViewItems.size(), "links", "main", oMessage.getString("Zestawy_dokumentow"), 1L, "pages/images/arrow.png");
				alUserViewItems.add(userViewData);
			}
			// Each document set from getLinks is added as link_ plus its id, whether or not the
			// links header was added.
			LinksAction linksAction = new LinksAction();
			List<Link> alLinks = linksAction.getLinks(sUserName);
			for (int i = 0; i < alLinks.size(); i++) {
				Link link = alLinks.get(i);
				userViewData = new UserViewData(alUserViewItems.size(), "link_" + link.getId(), "links", link.getName(), 2L, "pages/images/arrow.png");
				alUserViewItems.add(userViewData);
			}

			Connection con3 = null;
			try {
				con3 = DBManagement.ConnectToDB();
				iRes = Authorization.CheckRight("System.Workflow.Calendar", sUserName, false, con3);
				if (iRes == 1 || iRes == 0) {
					userViewData = new UserViewData(alUserViewItems.size(), "calendar", "main", oMessage.getString("Moj_kalendarz"), 0L, "");
					alUserViewItems.add(userViewData);
				}
				iRes = Authorization.CheckRight("System.Workflow.Processes.view", sUserName, false, con3);
				if (iRes == 1 || iRes == 0) {
					userViewData = new UserViewData(alUserViewItems.size(), "searchprocess", "main", oMessage.getString("Znajdz_proces"), 0L, "");
					alUserViewItems.add(userViewData);
				}
				iRes = Authorization.CheckRight("System.Workflow.Processes.stats", sUserName, false, con3);
				if (iRes == 1 || iRes == 0) {
					userViewData = new UserViewData(alUserViewItems.size(), "stats", "main", oMessage.getString("Statystyki"), 0L, "");
					alUserViewItems.add(userViewData);
				}
			} finally {
				DBManagement.CloseConnection(con3);
			}
			
			// Private and public views are merged, so a public view that is also one of the user's
			// own appears twice here.
			ArrayList alUserViews = dbm.GetAllUserSearchViewsForUser(sUserName);
			ArrayList alUserViews2 = dbm.GetAllUserSearchViewsForUserWithType(sUserName, "public");
			alUserViews.addAll(alUserViews2);
			// The myviews header depends on the merged size, so it is added whenever at least one
			// view exists before duplicates are removed.
			if (alUserViews.size() > 0) {
				userViewData = new UserViewData(alUserViewItems.size(), "myviews", "main", oMessage.getString("Moje_widoki"), 0L, "");
				alUserViewItems.add(userViewData);
				// Usunięcie powtarzających się widoków (występują widoki publiczne, które są prywatnymi widokami użytkownika)
				Set<UserSearchViewTable> uniqueUserViews = new HashSet<UserSearchViewTable>();
				// Duplicate removal relies on the equals and hashCode of UserSearchViewTable.
				for (int i = 0; i < alUserViews.size(); i++) {
					UserSearchViewTable userView = (UserSearchViewTable) alUserViews.get(i);
					uniqueUserViews.add(userView);
				}
				
				// HashSet iteration order is unspecified, so view entries may come out in a
				// different order between requests. Each label is the view name passed through
				// I18NCustom for the current locale.
				for( UserSearchViewTable userView : uniqueUserViews) {
					userViewData = new UserViewData(alUserViewItems.size(), "myview_" + userView.getId(), "myviews", 
							i18nCustom.getString(userView.getViewName()), 2L, "pages/images/arrow.png");
					alUserViewItems.add(userViewData);
				}
			}
			request.setAttribute("alUserViewItems", alUserViewItems);
			return mapping.findForward("showUserViewCombo");
		}

		// Reached only when there is no session or the session has no username.
		return mapping.findForward("welcome");
	}

}
