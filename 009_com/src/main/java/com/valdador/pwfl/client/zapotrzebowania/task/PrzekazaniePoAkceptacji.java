/*
 * After acceptance, sets the process status from whether an order receiver login is filled in,
 * then writes the context back to the process.
 */
package com.valdador.pwfl.client.zapotrzebowania.task;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class PrzekazaniePoAkceptacji {
	
	public static Logger log = Logger.getLogger(PrzekazaniePoAkceptacji.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
		String sProcessId = (String) processId.the_value;

		// pobieranie kontekstu procesu
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);
		
		//ustawienie statusu procesu
		setStatusInContex(context);
		
		//zapisanie kontekstu procesu
		ps.setProcessContext(sProcessId, context);

	}

	private static void setStatusInContex(Map<String, Object> context) {
		// The key must hold a non-null String, since isEmpty is called on it directly.
		String receptOrderUsersCurrentValue = (String) context.get("przyjmujacy_zamowienie_login");
		String status = "W realizacji zamówienia";
		// An empty login gives the receipt-confirmation status; any non-empty login, even
		// whitespace, keeps the in-realization status.
		if (receptOrderUsersCurrentValue.isEmpty()) {
			status = "W potwierdzeniu odbioru";
		}
		context.put("status_procesu", status);
	}
}
