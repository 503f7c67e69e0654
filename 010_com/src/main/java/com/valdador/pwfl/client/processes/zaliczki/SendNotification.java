package com.valdador.pwfl.client.processes.zaliczki;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SendReport;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.client.util.extension.form.FormUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Metoda wysylajaca powiadomienie do wnioskodawcy o tym, czy wniosek o zaliczke zostal zaakceptowany czy odrzucony
 * <p><b>Parametry wywolania:</b><br>
 * <i>processId</i> - parametr oznaczajacy id procesu, z ktorego pobierane sa wszystkie aktualnie istniejace pola danych procesu<br>
 * <i>activityId</i> - parametr oznaczajacy id aktywnosci w procesie<br>
 * <b>Przyklad:</b><br>
 * <i>&lt;extended-attributes&gt;<br>
 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.class" value="com.valdador.pwfl.client.processes.zaliczki.SendNotification"/&gt;<br>
 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.001.id" value="processId"/&gt;<br>
 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.002.id" value="activityId"/&gt;<br>
 *  &lt;/extended-attributes&gt;</i><br>
 *  </p>
 */
public class SendNotification  {
	private static Logger log = Logger.getLogger(SendNotification.class);
	
	/**
	 * Metoda wysylajaca powiadomienie do wnioskodawcy o tym, czy wniosek o zaliczke zostal zaakceptowany czy odrzucony
	 * <p><b>Parametry wywolania:</b><br>
	 * <i>processId</i> - parametr oznaczajacy id procesu, z ktorego pobierane sa wszystkie aktualnie istniejace pola danych procesu<br>
	 * <i>activityId</i> - parametr oznaczajacy id aktywnosci w procesie<br>
	 * <b>Przyklad:</b><br>
	 * <i>&lt;extended-attributes&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.class" value="com.valdador.pwfl.client.processes.zaliczki.SendNotification"/&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.001.id" value="processId"/&gt;<br>
	 *  &nbsp;&nbsp;&nbsp;&lt;attribute name="function.arg.002.id" value="activityId"/&gt;<br>
	 *  &lt;/extended-attributes&gt;</i><br>
	 *  </p>
	 */
	
	
	public static void execute(AppParameter processId, AppParameter activityId) {
		
		String sProcessId = (String)processId.the_value;
		// The activity id is used only to attach a comment when the template is missing.
		String sActivityId = (String)activityId.the_value;
		
	    ProcessService processService = ServiceFactory.getProcessService();
	    Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		
	    // The mail goes to "wnioskujacy_login", not "wniosek_dla_login". A missing value throws
	    // NullPointerException.
	    String sApplicantLogin = processContextMap.get("wnioskujacy_login").toString();
	    String sTitle = "";
	    
	    String sAction = processContextMap.get("action").toString();
	    // Only the exact text "akceptuj" selects acceptance. Every other action value sends the
	    // rejection mail.
	    if(sAction.compareTo("akceptuj")==0)
	    	sTitle = "Akceptacja zaliczki";
	    else
	    	sTitle = "Odrzucenie zaliczki";
	    
	    String sProcessName = processService.getProcess(sProcessId).getName();
	    
	    UserService userService = ServiceFactory.getUserService();
	    User user = userService.getUser(sApplicantLogin);
		
	    MailSender sender = CufComponentFactory.getMailSender();
		MailConfiguration cfg = SystemMailConfiguration.getInstance();
		Map<String, String> vars = new HashMap<String, String>();		
		// "processname" is the only variable the template receives.
		vars.put("processname", sProcessName);
		
		DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
	    // The title doubles as the template name, so templates must be named exactly "Akceptacja
	    // zaliczki" and "Odrzucenie zaliczki".
	    DocumentTemplateTable templateTable = documentTemplateService.getByName(sTitle);
		if(templateTable!=null){
	    	TemplateMailContent content = new TemplateMailContent();
	        content.setSubject(sTitle);
	        content.setTemplatePath(templateTable.getTemplatePath());
	        content.setVariables(vars);
	        // The mail is sent to a single recipient, the applicant's e-mail address.
	        SendReport status = sender.send(cfg, content, Arrays.asList(user.getEmail()));
			
			// Failed addresses are only logged, and the step still completes normally.
			if(status.getFailedEmails().size() == 0)
				log.debug("Poprawnie wysłane potwierdzenie/odrzucenie zaliczki.");
			else
				log.warn("Wystapił problem podczas wysyłania potwierdzenia/odrzucenia zaliczki.");
			
		}else{
			String msg = "Not found template: " + sTitle;
			// The comment is added to the activity before the throw, so the missing template name
			// is visible in the process.
			FormUtil.addComment(sProcessId, sActivityId, msg);
			log.error(msg);
			throw new NullPointerException(msg);
		}
	}
}
