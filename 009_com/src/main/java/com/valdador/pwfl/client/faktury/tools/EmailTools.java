/*
 * Gathers what a task notification email needs: the template body configured for a process's
 * definition, the documents attached to a process, and a user's email address. Each static method
 * stands alone, keeps no state and reaches the workflow and archive services through
 * ServiceFactory and FinderFactory.
 */
package com.valdador.pwfl.client.faktury.tools;

import com.talrarex.database.DBManagement;
import com.talrarex.database.NotificationDefTable;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class EmailTools {

	public static final String FILE_TEMPLATE_NAME = "Powiadomienie o nowym zadaniu";
	public static final String SUBJECT = "Powiadomienie o nowym zadaniu";

	private static Logger log = Logger.getLogger(EmailTools.class);

	/**
	 * Pobiera zawartosc tresci email z podanego szablonu powiadomienia
	 */
	public static String getEmailTemplateFromFile(String processId, String fileTemplateName) throws IOException{
		ProcessService ps = ServiceFactory.getProcessService();
		// The processDefinition name is passed in the property array, and the next line
		// dereferences the process definition.
		com.valdador.pwfl.workflow.process.Process process = ps.getProcess(processId, new String[]{"processDefinition"});
		String processDefId = process.getProcessDefinition().getProcessDefinitionId();
		log.debug("processDefId: " + processDefId);
		DBManagement db = new DBManagement();
		ArrayList<NotificationDefTable> notifications = db.getNotificationDefByProcessDefId(processDefId);
		log.debug("notifications.size : " + notifications.size());
		// Takes the first notification whose name matches fileTemplateName ignoring case, so
		// "powiadomienie o nowym zadaniu" matches FILE_TEMPLATE_NAME, and reads its template file
		// as UTF-8; a read failure propagates as IOException.
		for(NotificationDefTable notification: notifications){
			log.debug("notification.name: " + notification.getName());
			if(notification.getName().equalsIgnoreCase(fileTemplateName)){
				return FileUtils.readFileToString(new File(notification.getTemplatePath()), "UTF-8");
			}
		}
		// An empty list, or no notification of that name for this process definition, yields null,
		// so callers must check for it.
		return null;
	}

	/**
	 * Pobiera zalaczniki z procesu
	 * @param processId id procesu
	 */
	public static List<WfDocument> getAttachmentsFromProcess(String processId){
		List<WfDocument> listAttachments = new ArrayList<WfDocument>();
		DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		List<WfDocument> attachments = documentFinder.getDocumentsFromProcess(processId, new String[]{});
		// The finder's result may be null or may hold null entries; both are dropped, so callers
		// always get a list, possibly empty.
		if(attachments != null){
			for(WfDocument attachment: attachments){
				if(attachment != null){
					listAttachments.add(attachment);
				}
			}
		}
		return listAttachments;
	}

	/**
	 * Pobiera adres email z uzytkownika na podstawie loginu
	 */
	public static String getUserEmailByLogin(String sLogin) {
		String userEmial = null;
		UserFinder userFinder = FinderFactory.getUserFinder();
		User user = userFinder.findByUserName(sLogin, new String[] {});
		// An unknown login leaves the result null.
		if (user != null)
			userEmial = user.getEmail();
		return userEmial;
	}

}
