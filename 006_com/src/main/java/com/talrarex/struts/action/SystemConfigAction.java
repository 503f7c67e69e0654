/*
 * Builds the ordered tab menu for the system configuration page and forwards to that page.
 * Built-in tabs are added with fixed order values, some only when a system parameter or
 * experimental feature is switched on. Plugin menu entries registered under the section key are
 * then appended if their condition holds. The whole list is sorted by order and placed in the
 * request as tabMenuItems.
 */
package com.talrarex.struts.action;

import com.talrarex.util.TabMenuData;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.core.OrderComparator;

public class SystemConfigAction extends Action {
	
	/**
	 * Section key under which plugins register extra tabs for this page through
	 * WebFragmentsManager.
	 */
	private final String TAB_MENU_SECTION = "system.administration.systemconfig.menu";
	/**
	 * Looked up from the Spring context once, when the action is created.
	 */
	private WebFragmentsManager webFragmentsManager = (WebFragmentsManager) SpringContext.getBean(WebFragmentsManager.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		HttpSession session = request.getSession(false);
		// Users without a session or a user name go to the welcome page before any menu is built.
		if(session==null||session.getAttribute("username")==null){
			return mapping.findForward("welcome");
		}
		
		request.setAttribute("tabMenuItems", generateSystemConfigMenu());
		
		return mapping.findForward("showSystemConfig"); 
	}
	
	/**
	 * Order values are spaced so plugin tabs can fall between built-in ones; for example, a plugin
	 * entry with order 30 lands between scheduled tasks (25) and modules (35).
	 */
	private List<TabMenuData> generateSystemConfigMenu() {
		List<TabMenuData> tabs = new ArrayList<>();
		tabs.add(new TabMenuData("ldap", MessageHelper.getMessage("Serwery_LDAP"), "/Domains.do", 5));
		if(SystemProperties.getBoolean(DefinedSystemParameter.SHOW_EXTERNAL_DATABASE_CART)){
			tabs.add(new TabMenuData("externaldb", MessageHelper.getMessage("Zewnetrzna_baza_danych"), "/ExternalDB.do", 15));
		}
		tabs.add(new TabMenuData("scheduledtasks", MessageHelper.getMessage("Zaplanowane_zadania"), "/ScheduledTasks.do", 25));
		if(SystemProperties.getBoolean(DefinedSystemParameter.SHOW_MODULES_TAB)){
			tabs.add(new TabMenuData("modules", MessageHelper.getMessage("Moduly"), "/PluginsConfiguration.do", 35));
		}
		tabs.add(new TabMenuData("pluginmanager", MessageHelper.getMessage("Wtyczki"), "/PluginManager.do", 45));
		tabs.add(new TabMenuData("usernotifications", MessageHelper.getMessage("Powiadomienia_uzytkownikow"), "/UserNotificationConfiguration.do", 55));
		tabs.add(new TabMenuData("systemparameters", MessageHelper.getMessage("Parametry_systemu"), "/SystemParametersConfiguration.do", 65));
		tabs.add(new TabMenuData("certificates", MessageHelper.getMessage("Certyfikaty"), "/Certificates.do", 70));
		tabs.add(new TabMenuData("passwordpolicy", MessageHelper.getMessage("Polityka_hasel"), "/PasswordPolicy.do", 75));
		tabs.add(new TabMenuData("dataSource", MessageHelper.getMessage("Zrodla_danych"), "/DataSourceManager.do", 85));
		tabs.add(new TabMenuData("globalUserSettings", MessageHelper.getMessage("Ustawienia_uzytkownikow"), "/GlobalUserSettings.do", 95));
		tabs.add(new TabMenuData("configTransfer", MessageHelper.getMessage("CONFIG_TRANSFER"), "/ConfigTransfer.do", 105));
		tabs.add(new TabMenuData("logsAdministration", MessageHelper.getMessage("Log_Administration"), "/LogsAdministration.do", 115));
		
		// The experimental-features bean is fetched on each call rather than held in a field.
		Experimental experimental = (Experimental) SpringContext.getBean(Experimental.class);
		if(experimental.hasFeature(ExperimentalFeature.EMAIL_CONFIG)){
			tabs.add(new TabMenuData("emailconfiguration", MessageHelper.getMessage("Konfiguracja_skrzynek_pocztowych"), "/EmailConfiguration.do", 125));
		}
		
		for (MenuEntry entry : webFragmentsManager.getMenuEntries(TAB_MENU_SECTION)) {
			// Entries whose condition is not met are left out of the menu.
			if(entry.meetsCondition()) {
				tabs.add(new TabMenuData(entry.getKey(), entry.getLabel(), entry.getLinkPath(), entry.getOrder()));
			}
		}
		
		// List sorting is stable, so tabs with equal order keep insertion order, with built-in
		// tabs ahead of plugin ones.
		OrderComparator.sort(tabs);
		
		return tabs;
	}
}
