/*
 * Creates an order through MvxManager.createOrder from the process context. It uses transaction
 * mappings read once from the XML file named by the Shark property SAVING_ORDERS_IN_M3_MAPPINGS.
 * The outcome is recorded as a "status" text in both the activity context and the process context,
 * and the finally block saves both on success and on failure. On success the "puno" entry left in
 * the variables map is stored as the order number, and a comment with "msgn" and "puno" is added.
 * On failure a comment holds whichever of those values exist, followed by the exception message.
 */
package com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan;

import com.valdador.pwfl.client.util.extension.mvxintegration.M3TransactionConf;
import com.valdador.pwfl.client.util.extension.mvxintegration.MvxManager;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.exolab.castor.types.Date;

public class SaveOrderInM3 {
	private static Logger logger = Logger.getLogger(SaveOrderInM3.class);

	public static void execute(AppParameter processId, AppParameter activityId) throws Exception {
		String sProcessId = (String) processId.the_value;
		String sActivityId = (String) activityId.the_value;

		String sStatus = "Wystąpił błąd podczas zapisu zamówienia w M3";

		ProcessService processService = ServiceFactory.getProcessService();
		ActivityService activityService = ServiceFactory.getActivityService();

		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		Map<String, Object> activityContextMap = activityService.getActivityContext(sProcessId, sActivityId);

		Map<String, String> variables = null;
		
		String mappingFilePathXml = Shark.getInstance().getProperties().getProperty("SAVING_ORDERS_IN_M3_MAPPINGS");

		// A missing or empty property stops the method with an exception before any context is
		// changed or saved.
		if (mappingFilePathXml == null || mappingFilePathXml.length() == 0) {
			logger.error("Problem z pobraniem ścieżki do pliku z mapowaniami z Shark.conf -> "
					+ "SAVING_ORDERS_IN_M3_MAPPINGS");
			throw new Exception("Problem z pobraniem ścieżki do pliku z mapowaniami z Shark.conf -> "
					+ "SAVING_ORDERS_IN_M3_MAPPINGS");
		}

		try {
			// Mappings are loaded only while the static field is null and are then kept for later
			// calls. A failed load leaves the field null, so the next call tries again.
			if (mappings == null)
				mappings = M3TransactionConf.getMappingsFromConfXml(mappingFilePathXml, "ProcesKomasowaniaZapotrzebowan");

			// A fresh map is made per call. After createOrder, its "msgn" and "puno" entries are
			// read for the comment and the order number.
			variables = new HashMap<String, String>();
			MvxManager.createOrder(mappings, processContextMap, variables);

			sStatus = "Zapis do M3 powiódł się";
		} catch (Exception e) {
			// Do kontekstu dodajemy tylko status w przypadku błędu
			String commentMessage = "";
			
			// If the exception came from loading mappings, variables is still null and the comment
			// holds only the exception message. With both values present it reads "MSGN: x\nPUNO:
			// y\n\n" followed by the message.
			if (variables != null && variables.containsKey("msgn"))
				commentMessage += "MSGN: " + variables.get("msgn");
			
			if (variables != null && variables.containsKey("puno"))
				commentMessage += "\nPUNO: " + variables.get("puno");
			
			if (!commentMessage.isEmpty())
				commentMessage += "\n\n";
			
			commentMessage += e.getMessage();
			
			addComment(commentMessage, sProcessId, sActivityId);
			
			// Returning here still runs the finally block, which saves the failure status.
			return;
		} finally {
			activityContextMap.put("status", sStatus);
			processContextMap.put("status", sStatus);
			
			// This branch is reached only when createOrder returned, so variables is non-null
			// here.
			if (sStatus.equalsIgnoreCase("Zapis do M3 powiódł się")) {
				String commentMessage = "MSGN: " + variables.get("msgn") + "\nPUNO: " + variables.get("puno");
				addComment(commentMessage, sProcessId, sActivityId);

				activityContextMap.put("nr_zamowienia_otrzymany_z_m3", variables.get("puno"));
				processContextMap.put("nr_zamowienia_otrzymany_z_m3", variables.get("puno"));
			}
			
			activityService.setActivityContext(sProcessId, sActivityId, activityContextMap);
			processService.setProcessContext(sProcessId, processContextMap);
		}
	}

	/**
	 * Every comment, on success or failure, is created under the "admin" user for the given
	 * process and activity.
	 */
	private static void addComment(String sMessage, String sProcessId, String sActivityId) {
		Comment comment = new Comment();
		comment.setComment(sMessage);
		comment.setUserId("admin");
		comment.setActivityId(sActivityId);
		comment.setProcessId(sProcessId);
		comment.setTimestamp(new Date().toLong());

		CommentService commentService = ServiceFactory.getCommentService();
		commentService.createComment(comment);
	}

	private static List<M3TransactionConf> mappings;
}
