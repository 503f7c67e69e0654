/*
 * Builds the ordered tree of system rights shown on the page for adding system rights, for a
 * logged-in user only. Each row is a MainRightsTable. Its first argument is a dotted key that
 * mirrors the tree and its second is the level. The fourth is the translated label with a "|__"
 * branch prefix, and the seventh is the translated text without it. Three rows appear only when a
 * system property turns them on. The list goes to the "mainRights" request attribute. Without a
 * session the user goes to "disconnect".
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.util.MainRightsTable;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingSystemRightsAction extends Action
{
	
	public static Logger log = Logger.getLogger(AddingSystemRightsAction.class);
	
	public ActionForward execute (ActionMapping mapping, ActionForm form,
			  HttpServletRequest request, HttpServletResponse response)
	{
		log.debug("******************************AddingSystemRightsAction********************");
		
		// Labels are translated through an I18N object built from the current request.
		I18N oMessage = new I18N(request); 
		
		HttpSession session = request.getSession(false);
		if( session != null && session.getAttribute("username") != null)	
		{
			// Rows are listed in display order: each child follows its parent directly, so the
			// insertion order draws the tree. With all three optional flags off the list has 13
			// rows, and with all on it has 16.
			ArrayList alMainRightsList = new ArrayList();
			
			// The single level1 root; all other keys start with "System" or "system".
			MainRightsTable mainRight = new MainRightsTable("System", "level1", "", oMessage.getString("System"), "", "", oMessage.getString("System_Plus_Workflow"));
			alMainRightsList.add(mainRight);

			mainRight = new MainRightsTable("System.Admin", "level2", "", "|__"+oMessage.getString("Administracja")+"", "", "", oMessage.getString("Administracja"));
			alMainRightsList.add(mainRight);

			mainRight = new MainRightsTable("System.Archive", "level2", "", "|__"+oMessage.getString("Archiwum")+"", "", "", oMessage.getString("Archiwum_dokumentow"));
			alMainRightsList.add(mainRight);

			// Level3 labels add leading spaces before "|__" so they sit deeper than their level2
			// parent.
			mainRight = new MainRightsTable("System.Archive.DocClasses", "level3", "", "    |__"+oMessage.getString("Klasy_dokumentow")+"", "", "", oMessage.getString("Klasy_dokumentow"));
			alMainRightsList.add(mainRight);

			mainRight = new MainRightsTable("System.Archive.Links", "level3", "", "    |__"+oMessage.getString("Zestawy_dokumentow")+"", "", "", oMessage.getString("Zestawy_dokumentow"));
			alMainRightsList.add(mainRight);

			// The Workflow entries that follow are its level3 children, down to the history row.
			mainRight = new MainRightsTable("System.Workflow", "level2", "", "  |__"+oMessage.getString("Obieg_dokumentow")+"", "", "", oMessage.getString("Obieg_dokumentow"));
			alMainRightsList.add(mainRight);

			mainRight = new MainRightsTable("System.Workflow.Processes.create", "level3", "", "    |__"+oMessage.getString("Tworzenie_procesow")+"", "", "", oMessage.getString("Tworzenie_procesow"));
			alMainRightsList.add(mainRight);

			mainRight = new MainRightsTable("System.Workflow.Tasks", "level3", "", "    |__"+oMessage.getString("Zadania")+"", "", "", oMessage.getString("Zadania"));
			alMainRightsList.add(mainRight);

			// The Calendar row is added only when SHOW_CALENDAR_CART is true. Without it the other
			// workflow rows keep their order.
			if(SystemProperties.getBoolean(DefinedSystemParameter.SHOW_CALENDAR_CART)){
				mainRight = new MainRightsTable("System.Workflow.Calendar", "level3", "", "    |__"+oMessage.getString("Kalendarz")+"", "", "", oMessage.getString("Kalendarz"));
				alMainRightsList.add(mainRight);
			}
			
			mainRight = new MainRightsTable("System.Workflow.Processes.view", "level3", "", "    |__"+oMessage.getString("Wyszukiwanie_procesow")+"", "", "", oMessage.getString("Wyszukiwanie_procesow"));
			alMainRightsList.add(mainRight);
			
			mainRight = new MainRightsTable("System.Workflow.Processes.stats", "level3", "", "    |__"+oMessage.getString("Statystyki_procesow")+"", "", "", oMessage.getString("Statystyki_procesow"));
			alMainRightsList.add(mainRight);
			
			mainRight = new MainRightsTable("System.Workflow.Processes.history", "level3", "", "    |__"+oMessage.getString("History")+"", "", "", oMessage.getString("History"));
			alMainRightsList.add(mainRight);
			
			mainRight = new MainRightsTable("System.Reports", "level2", "", "  |__"+oMessage.getString("Raporty")+"", "", "", oMessage.getString("Raporty"));
			alMainRightsList.add(mainRight);
			
			// The user account row is added only when OPTIONAL_USER_ACCOUNT_RIGHT is true, between
			// Reports and the modules row.
			if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_USER_ACCOUNT_RIGHT))
			{
				mainRight = new MainRightsTable("System.UserAccount", "level2", "", "  |__"+oMessage.getString("Konto_uzytkownika")+"", "", "", oMessage.getString("Konto_uzytkownika"));
				alMainRightsList.add(mainRight);
			}
			
			mainRight = new MainRightsTable("system.plugins", "level2", "", "  |__"+oMessage.getString("Moduly")+"", "", "", oMessage.getString("Moduly"));
			alMainRightsList.add(mainRight);

			// The Views row, if OPTIONAL_VIEWS_RIGHT is true, is always last in the list.
			if (SystemProperties.getBoolean(DefinedSystemParameter.OPTIONAL_VIEWS_RIGHT))
			{
				mainRight = new MainRightsTable("System.Views", "level2", "", "  |__"+oMessage.getString("Widoki")+"", "", "", oMessage.getString("Widoki"));
				alMainRightsList.add(mainRight);
			}
			
			request.setAttribute("mainRights", alMainRightsList);
			
			return mapping.findForward("showAddingSystemRights");
		}
		else
			return mapping.findForward("disconnect");
	}
}
