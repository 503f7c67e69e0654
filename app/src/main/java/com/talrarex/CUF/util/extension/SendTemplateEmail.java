/*
 * Builds a mail from a template and a map of variables and sends it through a MailClient set up
 * from the system's mail configuration. The HashMap variant sends the given variables as they are.
 * The process variants read the process variables in the caller's transaction and lay the custom
 * variables over them. They then turn every value into text and resolve the address before handing
 * off to the private send, which attaches files when paths are given.
 */
package com.talrarex.CUF.util.extension;

import com.talrarex.email.MailClient;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.enhydra.shark.api.SharkTransaction;

/**
 * Sends a mail whose HTML body is a template file filled with variables ("@name@" becomes the
 * value of "name"), through the system's mail configuration. The process variants take the
 * variables of the process (and the custom ones over them); an address without "@" names the
 * process variable that holds the address.
 */
public final class SendTemplateEmail {

	private SendTemplateEmail() {
	}

	/** Its callers catch nothing: a failure to send goes up unchecked. */
	@SneakyThrows
	public static void Send(String email, String templatePath, String subject, HashMap<String, String> variables) {
		send(email, templatePath, subject, variables, null);
	}

	public static void Send(String email, String templatePath, String subject, String activityId, String processId,
			SharkTransaction st) throws Exception {
		Send(email, templatePath, subject, activityId, processId, st, null, null);
	}

	public static void Send(String email, String templatePath, String subject, String activityId, String processId,
			SharkTransaction st, List<String> attachmentPaths) throws Exception {
		Send(email, templatePath, subject, activityId, processId, st, attachmentPaths, null);
	}

	public static void Send(String email, String templatePath, String subject, String activityId, String processId,
			SharkTransaction st, List<String> attachmentPaths, Map<String, Object> customVariables) throws Exception {
		// The map is a copy, so adding custom variables does not write back to the process.
		Map<String, Object> context = SharkClientFunctions.getProcessContextMap(st, processId);
		if (customVariables != null) {
			// Custom variables replace process variables of the same name.
			context.putAll(customVariables);
		}
		Map<String, String> variables = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : context.entrySet()) {
			// Null values become empty text.
			variables.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
		}
		// An address containing @ is used as it is; otherwise it is a variable's name, so email
		// clientMail sends to the value of the variable clientMail, or to null if no such variable
		// exists.
		String address = email.contains("@") ? email : variables.get(email);
		send(address, templatePath, subject, variables, attachmentPaths);
	}

	private static void send(String email, String templatePath, String subject, Map<String, String> variables,
			List<String> attachmentPaths) throws Exception {
		TemplateMailContent content = new TemplateMailContent();
		content.setSubject(subject);
		content.setTemplatePath(templatePath);
		content.setVariables(variables);
		MailConfiguration cfg = SystemMailConfiguration.getInstance();
		// The boolean auth, SSL and TLS settings are passed as the text true or false.
		MailClient client = new MailClient(cfg.getUser(), cfg.getUser(), cfg.getPassword(), cfg.getHost(), cfg.getHost(),
				cfg.getSmtpPort(), String.valueOf(cfg.isSmtpAuthEnabled()), false, cfg.getSourceMail(),
				String.valueOf(cfg.isSslEnabled()), String.valueOf(cfg.isTlsEnabled()));
		// Null or empty paths use the overload without attachments.
		if (attachmentPaths == null || attachmentPaths.isEmpty()) {
			client.sendMessage(email, subject, content.getBody(), true);
		} else {
			String[] paths = attachmentPaths.toArray(new String[0]);
			String[] names = new String[paths.length];
			// Each attachment is named by the last part of its path, so /tmp/a/report.pdf is sent
			// as report.pdf.
			for (int i = 0; i < paths.length; i++) {
				names[i] = new File(paths[i]).getName();
			}
			client.sendMessage(email, subject, content.getBody(), paths, names, true);
		}
	}
}
