/*
 * Moves the responsible person of a chosen agreement process to a new user. execute reads the new
 * login and the agreement process id from the calling process context. It then calls
 * setNewResponsiblePersonInAgreementProcess, which looks up the user's full name and writes both
 * login and name into the agreement process context.
 */
package com.valdador.pwfl.client.processes.zmianaosobyodpowiedzialnejzaumowe;

import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class ChangeResponsiblePerson {
	
	public static Logger log = Logger.getLogger(ChangeResponsiblePerson.class);

	/**
	 * Runs as a workflow tool; a failure is not rethrown but added as a comment on the calling
	 * activity, so the calling process carries on.
	 */
	public static void execute(AppParameter processId, AppParameter activityId){
			String sProcessId = (String) processId.the_value;
			String sActivityId = (String) activityId.the_value;
			
			ProcessService processService = ServiceFactory.getProcessService();
			Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
			String sNewResponsiblePerson = (String) processContextMap.get("nowa_osoba_odpowiedzialna");
			// proces_umow_processid is also the key under which GetContractIndex puts each
			// agreement's process id in its chooser records.
			String sChoosesdAgreementProcessId = (String)processContextMap.get("proces_umow_processid");
			try {
				setNewResponsiblePersonInAgreementProcess(sChoosesdAgreementProcessId, sNewResponsiblePerson);
			} catch (Exception ex) {
				FormUtil.addComment(sProcessId, sActivityId, "Nie udało się zmienić osoby odpowiedzialnej: " + ex.getMessage());
			}
	}
	
	/**
	 * Reads the whole context, changes two entries and writes the whole map back, so other context
	 * values are kept as read.
	 */
	public static void setNewResponsiblePersonInAgreementProcess(String sProcessId, String sNewResponsiblePersonLogin) throws Exception{
		log.debug("**************** Przystepuje do proby zmiany osoby odpowiedzialnej w procesie o id : " + sProcessId + " **************** ");
		log.debug("**************** Wybrana nowa osoba odpowiedzialna do zmiany to : " + sNewResponsiblePersonLogin + " **************** ");
		
		ProcessService processService = ServiceFactory.getProcessService();
		
		//Pobranie kontekstu procesu o id <sProcessId>
		Map<String, Object> agreementProcessContextMap = processService.getProcessContext(sProcessId);
		
		//Pobranie na podstawie loginu imienia i nazwiska wybranej osoby odpowiedzialnej za umowe
		UserService userService = ServiceFactory.getUserService();
		// The full name is taken before any write, so a failed lookup leaves the agreement process
		// unchanged.
		String sNewResponsiblePersonRealName = userService.getUser(sNewResponsiblePersonLogin).getFullName();
		
		agreementProcessContextMap.put("osoba_odpowiedzialna_login", sNewResponsiblePersonLogin);
		agreementProcessContextMap.put("osoba_odpowiedzialna", sNewResponsiblePersonRealName);
		
		// Until this call nothing is saved; both entries reach the process together.
		processService.setProcessContext(sProcessId, agreementProcessContextMap);
		
		log.debug("**************** Ustawienie nowej osoby odpowiedzialnej w procesie powiodlo sie **************** ");
	}
	
}
