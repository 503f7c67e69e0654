/*
 * Scheduled check that polls Navision for the booking status of each document whose process waits
 * in an open oczekiwanie_na_ksiegowanie activity. When a status starts with "3", the Navision
 * document number after the semicolon is stored in both the process and activity contexts, and the
 * activity is accepted as admin with the zakoncz_ksiegowanie action. A status line for each
 * document is collected and logged at debug level after all checks are done.
 */
package com.valdador.pwfl.client.faktury.planedtask;

import com.valdador.pwfl.client.navision.book.InvoiceStatus;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdress;
import com.valdador.pwfl.client.navision.book.SOAPEndpointAdressImpl;
import com.valdador.pwfl.client.soap.NAVAuthenticator;
import com.valdador.pwfl.client.soap.NAVAuthenticatorImpl;
import com.valdador.pwfl.client.soap.SOAPAuthData;
import com.valdador.pwfl.client.soap.SOAPAuthDataFromSharkConf;
import com.valdador.pwfl.client.tools.ClientProcessTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SprawdzanieStatusowKsiegowania {
	private static Logger log = Logger.getLogger(SprawdzanieStatusowKsiegowania.class);
	
	public static void sprawdzStatusy() throws Exception {
		// Entries are collected anew on each call of sprawdzStatusy. Identical lines are stored once
		// and logged in sorted order.
		Set<String> states = new TreeSet<String>();
		List<Activity> buforActivities = ClientProcessTools.findOpenActivityByActivityDefId("oczekiwanie_na_ksiegowanie"); 
		for (Activity buforActivity  : buforActivities) {
			checkStatus(buforActivity, states);
		}
		for (String state : states) {
			log.debug(state);
		}
	}

	
	/**
	 * The context is read at process level, and id_dokumentu and spolka_symbol select the document
	 * and the endpoint. An exception from the SOAP call propagates, ends sprawdzStatusy for the
	 * remaining activities and leaves no status lines logged.
	 */
	private static void checkStatus(Activity activity, Set<String> states) throws Exception {
		String processId = activity.getProcessId();
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(processId);
		String invId = (String)context.get("id_dokumentu");
		
		SOAPAuthData soapAuthData = new SOAPAuthDataFromSharkConf();
		NAVAuthenticator navAuthenticator = new NAVAuthenticatorImpl(soapAuthData);
		SOAPEndpointAdress soapEndpointAdress = new SOAPEndpointAdressImpl((String)context.get("spolka_symbol"));
		InvoiceStatus invoiceStatus = new InvoiceStatus(navAuthenticator);
		String status = invoiceStatus.getStatus(invId, soapEndpointAdress);
		
		states.add("Status księgowania dla dokumentu " + invId + ": " + status + " Spółka: " + (String)context.get("spolka_symbol"));
		
		// a status starting with "3" means booking is finished
		if (status.indexOf("3") == 0) {
			log.debug("Zakończenie księgowania dla dokumentu " + invId);
			// The number is saved before acceptance, so the accepted activity already carries it
			// in its context.
			setNavisionBookNo(activity, status);
			sendToNextActivity(activity, "zakoncz_ksiegowanie", "admin");
		}
	}
	
	
	/**
	 * Ownership is ignored so the named user can accept an activity assigned to someone else. A
	 * failed acceptance is only logged, so the caller goes on to the next activity.
	 */
	public static void sendToNextActivity(Activity activity, String sActionName, String sUserName) {
        ActivityService activityService=ServiceFactory.getActivityService();
        AcceptationDefinition ad=new AcceptationDefinition(activity.getProcessId(), activity.getActivityId(), sUserName, sActionName);
        ad.setIgnoreOwnerShip(true);
        try {
			activityService.acceptActivity(ad);
		} catch (Exception e) {
			log.error("Nie poszło dalej: " + activity.getProcessId());
			log.error(e.getMessage(), e);
		}
    }
	
	/**
	 * Example: status "3;ABC" stores ABC as nr_dokumentu_navision, while a status with no
	 * semicolon changes nothing. The whole process context, including that key, is also written to
	 * the activity.
	 */
	public static void setNavisionBookNo(Activity activity, String status) {
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(activity.getProcessId());
		String[] aStatus = status.split(";");
		if (aStatus.length > 1) {
			context.put("nr_dokumentu_navision", aStatus[1]);
			ps.setProcessContext(activity.getProcessId(), context);
			ActivityService as = ServiceFactory.getActivityService();
			as.setActivityContext(activity.getProcessId(), activity.getActivityId(), context);
		}
	}

}
