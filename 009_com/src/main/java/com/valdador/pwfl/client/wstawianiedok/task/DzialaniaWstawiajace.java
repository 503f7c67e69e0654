/*
 * Copies document links from one workflow process to another activity. It takes a process ID from
 * a tool-agent parameter and collects the documents found for that process. It reads a target
 * activity ID from that process's context under "zadanie_dodania_id" and attaches every document
 * to that activity and to each activity that follows it. The helpers run in this fixed order from
 * execute, and the target process ID is read from the target activity rather than passed in.
 */
package com.valdador.pwfl.client.wstawianiedok.task;

import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.tools.ClientActivityFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class DzialaniaWstawiajace {
	
	/**
	 * Both the document list and the target activity come from the same source process. the_value
	 * must hold a String or the cast throws ClassCastException, and any exception from the helpers
	 * propagates to the caller.
	 */
	public static void execute(AppParameter processId, AppParameter activityId) throws Exception{
		String addDocumentProcessId = (String) processId.the_value;
		List<WfDocument> documentToAttach = getDocumentsFromProces(addDocumentProcessId);
		String activitiToAdd = getActivityIdToAdd(addDocumentProcessId);
		attachToProcess(activitiToAdd, documentToAttach);
	}
	
	private static List<WfDocument> getDocumentsFromProces(String addDocumentProcessId) {
		DocumentFinder finder = FinderFactory.getDocumentFinder();
		return finder.getDocumentsFromProcess(addDocumentProcessId);
	}
	
	private static String getActivityIdToAdd(String addDocumentProcessId) {
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> addDocumentContext = ps.getProcessContext(addDocumentProcessId);
		// Returns null if the key is absent; a value of another type makes the cast throw
		// ClassCastException.
		return (String) addDocumentContext.get("zadanie_dodania_id");
	}
	
	/**
	 * Every document is attached as user "admin", first to the target activity and then to each
	 * next activity. Two documents and three next activities give 2 × (1 + 3) = 8 attach calls.
	 */
	private static void attachToProcess(String activitiToAdd, List<WfDocument> documentToAttach) {
		ClientActivityFinder finder = new ClientActivityFinder();
		Activity activity = finder.getActivityByActivityId(activitiToAdd);
		// If the finder yields null for the ID, this line throws NullPointerException before
		// anything is attached.
		String processIdToAdd = activity.getProcessId();

		DocumentService service = ServiceFactory.getDocumentService();
		ProcessService ps = ServiceFactory.getProcessService();
		ActivityService as = ServiceFactory.getActivityService();
		ActivityFinder activityFinder = FinderFactory.getActivityFinder();
		
		for (WfDocument document: documentToAttach){
			ps.getProcess(processIdToAdd);
			as.getActivity(processIdToAdd, activitiToAdd);
			service.attachDocumentToProcess(document, "admin", processIdToAdd, activitiToAdd);
			List<Activity> nextActivities = activityFinder.findNextActivities(processIdToAdd, activitiToAdd);
			for(Activity nextActivity: nextActivities) {
				String nextActivityId = nextActivity.getActivityId();
				as.getActivity(processIdToAdd, nextActivityId);
				service.attachDocumentToProcess(document, "admin", processIdToAdd, nextActivityId);
			}
		}
	}
	
}
