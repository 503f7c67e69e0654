/*
 * Runs as a workflow step that enriches the process context before it is saved back. It loads the
 * context by process id and stores resolved full names for two acceptor variables. It then sets
 * uprawnienie_do_danych_wrazliwych to "Tak" or "Nie", depending on whether the supplier's creator
 * holds a given role. The context is read once, changed in memory and written back once at the
 * end.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.client.util.extension.ClientUtil;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class CheckPermissions {
	private static Logger log = Logger.getLogger(CheckPermissions.class);

	public static void execute(AppParameter processId, AppParameter activityId) {
		// The ids arrive wrapped in AppParameter, and the_value holds the raw string.
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;
		log.info("Sprawdzanie uprawnień (Kwalifikacja/zmiana danych kontrahentów)- processid: " + sProcessId + ", activityid: " + sActivityId);
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContext = processService.getProcessContext(sProcessId);
		String sAcceptedMdFmUser = ClientUtil.getUserFullNameFromVariable(processContext, "akceptujacy_md_fm");
		String sAcceptedPmMdtUser = ClientUtil.getUserFullNameFromVariable(processContext, "akceptujacy_pm_mdt");
		// Display names are stored only when resolved, so a null leaves any earlier _dane value in
		// the context untouched.
		if(sAcceptedMdFmUser != null) {
			processContext.put("akceptujacy_md_fm_dane", sAcceptedMdFmUser);
		}
		if(sAcceptedPmMdtUser != null) {
			processContext.put("akceptujacy_pm_mdt_dane", sAcceptedPmMdtUser);
		}
		
		String zakladajacy_dostawce = (String) processContext.get("zakladajacy_dostawce");
		List<String> listaOsob = getPersonWithRole("osoba_edytujaca_dane_wrazliwe");
	    // Membership is checked by exact user name, so zakladajacy_dostawce must hold the login
	    // rather than the full name. A creator without the role gets "Nie".
	    if(listaOsob.contains(zakladajacy_dostawce)) {
        	processContext.put("uprawnienie_do_danych_wrazliwych", "Tak");
	    } else {
        	processContext.put("uprawnienie_do_danych_wrazliwych", "Nie");        	
        }

		// Writes the map back with the keys added above, which is why every put comes before this
		// call.
		processService.setProcessContext(sProcessId, processContext);
		log.info("Zakończono sprawdzanie uprawnień - processid: " + sProcessId + ", activityid: " + sActivityId);
	}
	
	/**
	 * Collects the user names of everyone holding a role whose roleId equals sRoleId. Users are
	 * looked up by the role's getId(), not by roleId. A user in several matching roles appears
	 * more than once, which does not change the contains check.
	 */
	private static List<String> getPersonWithRole(String sRoleId) {
			RoleFinder roleFinder = FinderFactory.getRoleFinder();
	        UserFinder userFinder = FinderFactory.getUserFinder();
	        List<String> results = new ArrayList<>();
	        DetachedCriteria dc = DetachedCriteria.forClass(Role.class);
	        dc.add(Restrictions.eq("roleId", sRoleId));
	        for(Role role : roleFinder.findByCriteria(dc)){
	            for(User user : userFinder.findByRoleId(role.getId())){
	                    results.add(user.getUserName());
	            }
	        }

		return results;
	}
}
