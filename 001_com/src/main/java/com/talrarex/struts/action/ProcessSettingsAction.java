/*
 * Loads the stored settings of one process definition into ProcessSettingsForm for the
 * "showProcessSettings" view, for administrators only. A request with no session or no username is
 * sent to "disconnect", and a non-admin user is sent to "welcome". Each setting is read from
 * ProcessDataService by key and gets a default when unset. The form, the icon and colour code
 * lists and a mobile-feature flag are then placed on the request.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.ProcessSettingsForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Ustawienia procesu
 */
public class ProcessSettingsAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
		{	
			ProcessSettingsForm processSettingsForm = (ProcessSettingsForm) form;
			HttpSession session = request.getSession(false);
			// getSession(false) does not create a session, so a request that has none is treated
			// as logged out.
			String username = session != null ? (String) session.getAttribute("username") : null;
			
			if (session == null || username == null) {
				return mapping.findForward("disconnect");
			}
			
			//sprawdzenie czy admin
			if(! Authorization.checkIsUserAdmin(username))
				return mapping.findForward("welcome");
			
			String procTypeId = request.getParameter("procTypeId");
			
			//pobranie danych
			ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);
			
			//czy mo¿na przejmowaæ task z has³em
			String sAcceptTaskWithPassword = pds.getProcessData(procTypeId, "", "acceptTaskWithPassword");
			// compareTo("") == 0 holds only for the empty string, so a stored value of spaces is
			// kept as it is. Only this setting defaults to "false"; the string flags below default
			// to "true".
			if(sAcceptTaskWithPassword == null || sAcceptTaskWithPassword.compareTo("") == 0)
				sAcceptTaskWithPassword = "false";
		
			
			
			//Ustawienie domyœlnych
			
			//panel dokumenty		
			String sShowDocumentsPanel = pds.getProcessData(procTypeId, "", "showDocumentsPanel");
			// These string flags go to the form unchanged, so any stored non-empty text, even one
			// that is not "true" or "false", reaches the view as it is.
			if(sShowDocumentsPanel == null || sShowDocumentsPanel.compareTo("") == 0)
				sShowDocumentsPanel="true";
			
			//zak³adka historia procesu
			String sShowDocumentsInHistory = pds.getProcessData(procTypeId, "", "showDocumentsInHistory");
			if(sShowDocumentsInHistory == null || sShowDocumentsInHistory.compareTo("") == 0)
				sShowDocumentsInHistory="true";
	
			//panel informacje o procesie 
			String sShowInfoPanel = pds.getProcessData(procTypeId, "", "showInfoPanel");
			if(sShowInfoPanel == null || sShowInfoPanel.compareTo("") == 0)
				sShowInfoPanel="true";
				
			//panel informacje o opisie procesu
			String sShowDescriptionPanel = pds.getProcessData(procTypeId, "", "showDescriptionPanel");
			if(sShowDescriptionPanel == null || sShowDescriptionPanel.compareTo("") == 0)
				sShowDescriptionPanel="true";
				
			//zak³adka historia procesu
			String sShowHistoryPanel = pds.getProcessData(procTypeId, "", "showHistoryPanel");
			if(sShowHistoryPanel == null || sShowHistoryPanel.compareTo("") == 0)
				sShowHistoryPanel="true";
			
			//zak³adka mapa procesu
			String sShowMapPanel = pds.getProcessData(procTypeId, "", "showMapPanel");
			if(sShowMapPanel == null || sShowMapPanel.compareTo("") == 0)
				sShowMapPanel="true";
						
			//powiadomienia
			String sNotifs = pds.getProcessData(procTypeId, "", "notifs");
			if(sNotifs == null || sNotifs.compareTo("") == 0)
				sNotifs="true";	
				
			//zaplanowane zadania
			String sFutureTasks = pds.getProcessData(procTypeId, "", "futureTasks");
			if(sFutureTasks == null || sFutureTasks.compareTo("") == 0)
				sFutureTasks="true";	
			
			
			//ustawienie w formularzu
		
			processSettingsForm.setAcceptTaskWithPassword(sAcceptTaskWithPassword);
			
			
			processSettingsForm.setShowDescriptionPanel(sShowDescriptionPanel);
					
			processSettingsForm.setShowDocumentsPanel(sShowDocumentsPanel);	
			processSettingsForm.setShowDocumentsInHistory(sShowDocumentsInHistory);				
			processSettingsForm.setShowHistoryPanel(sShowHistoryPanel);	
			
			processSettingsForm.setShowInfoPanel(sShowInfoPanel);	
			processSettingsForm.setShowMapPanel(sShowMapPanel);	
			
			processSettingsForm.setNotifs(sNotifs);
			
			processSettingsForm.setFutureTasks(sFutureTasks);

			String allowMobileTextValue = pds.getProcessData(procTypeId, StringUtils.EMPTY, "allowMobile");
			boolean allowMobile = true;
			// Here blank text counts as unset and gives true; any other text goes through
			// parseBoolean, which gives true only for "true" in any case, so "yes" gives false.
			if (StringUtils.isNotBlank(allowMobileTextValue)) {
				allowMobile = Boolean.parseBoolean(allowMobileTextValue);
			}
			processSettingsForm.setAllowMobile(allowMobile);

			// Same rule as allowMobile: null or blank gives true, otherwise parseBoolean.
			boolean processDashboard = Optional.ofNullable(pds.getProcessData(procTypeId, StringUtils.EMPTY, "processDashboard"))
					.filter(StringUtils::isNotBlank)
					.map(Boolean::parseBoolean)
					.orElse(true);
			processSettingsForm.setProcessDashboard(processDashboard);

			request.setAttribute("procTypeId", procTypeId);
			// The form is also set as a request attribute so the view sees the values filled in
			// above.
			request.setAttribute("processSettingsForm", processSettingsForm);

			LicenseService licenseService = SpringContext.getBean(LicenseService.class);
			// Lets the view know whether the licence includes the mobile feature.
			request.setAttribute("mobilePluginInstalled", licenseService.hasFeature("com.valdador.plusworkflow_mobile"));

			// Every icon and colour code is listed so the view can offer them as choices.
			request.setAttribute("icons", Stream.of(DivanteIcon.values())
					.map(DivanteIcon::getCode)
					.collect(Collectors.toList()));

			request.setAttribute("colors", Stream.of(DivanteColor.values())
					.map(DivanteColor::getCode)
					.collect(Collectors.toList()));

			String icon = pds.getProcessData(procTypeId, StringUtils.EMPTY, "icon");
			// isEmpty covers null and "", which fall back to the document icon; a value of spaces
			// is kept.
			processSettingsForm.setIcon(StringUtils.isEmpty(icon) ? DivanteIcon.DOCUMENT.getCode(): icon);

			String iconColor = pds.getProcessData(procTypeId, StringUtils.EMPTY, "iconColor");
			processSettingsForm.setIconColor(StringUtils.isEmpty(iconColor) ? DivanteColor.BLUE.getCode() : iconColor);

			String processAbbreviation = pds.getProcessData(procTypeId, StringUtils.EMPTY, "processAbbreviation");
			// Has no default, so the form gets null when nothing is stored.
			processSettingsForm.setProcessAbbreviation(processAbbreviation);

		 return mapping.findForward("showProcessSettings");
	}

	
}
