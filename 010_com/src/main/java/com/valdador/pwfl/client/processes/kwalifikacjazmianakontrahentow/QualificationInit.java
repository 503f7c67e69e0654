/*
 * Prepares a new qualification request. It gives the process a request number drawn from a
 * per-year sequence, stores the applicant's full name, and then saves the context back.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class QualificationInit {
	private static Logger log = Logger.getLogger(QualificationInit.class);

	public static void execute(AppParameter processId, AppParameter activityId) {
		String sProcessId = (String)processId.the_value;
		String sActivityId = (String)activityId.the_value;
		
		log.info("Pobieranie danych wstępnych w procesie kwalifikacji / zmiany danych kontrahentów " +
						"(processid: " + sProcessId + ", activityid: " + sActivityId + ")");
		
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> processContext = processService.getProcessContext(sProcessId);
				
		DecimalFormat df = new DecimalFormat("00000");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String year = sdf.format(new Date());
		
		// The sequence name carries the current year, so each year draws from its own sequence.
		// DecimalFormat pads to five digits: value 42 gives "00042/" plus the year, while 123456
		// keeps all six digits.
		Long lSeqNr = SequenceUtils.nextValue("seq_kwalifikacja_nrwniosku_".concat(year));
		String sApplicationId = df.format(lSeqNr).concat("/").concat(year);
		
		processContext.put("id_wniosku", sApplicationId);
		
		UserService userService = ServiceFactory.getUserService();
		String sApplicantLogin = (String)processContext.get("wnioskujacy_login");
		User applicantUser = userService.getUser(sApplicantLogin, new String[0]);
		
		// When no user is found for wnioskujacy_login, the wnioskujacy variable keeps whatever
		// value it already had.
		if (applicantUser != null) {
			processContext.put("wnioskujacy", applicantUser.getFullName());
		}
		
		processService.setProcessContext(sProcessId, processContext);
		
		log.info("Zakończono pobieranie danych wstępnych w procesie kwalifikacji / zmiany danych kontrahentów " +
						"(processid: " + sProcessId + ", activityid: " + sActivityId + ")");
	}
}
