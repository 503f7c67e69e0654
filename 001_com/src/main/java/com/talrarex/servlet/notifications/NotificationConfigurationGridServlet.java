/*
 * Serves an ExtJS-style grid that edits notification configurations, choosing the action from the
 * "xaction" parameter. "read" lists a process's configurations, "update" sanitizes, audits and
 * saves one of them, "destroy" deletes one by id, and "globalConfig" toggles the configurations
 * stored under "default_configuration". The branches are separate if statements, but the values
 * differ, so at most one runs. Any exception, including a missing xaction failing on equals, is
 * caught and answered with HTTP 500 and {"success":false}.
 */
package com.talrarex.servlet.notifications;

import com.google.gson.Gson;
import com.talrarex.database.notifications.NotificationConfiguration;
import com.talrarex.database.notifications.NotificationConfigurationDAO;
import com.talrarex.util.json.extjs.gson.GsonFactory;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class NotificationConfigurationGridServlet extends HttpServlet
{

	private static final long serialVersionUID = -517564114010892629L;

	private static Logger log = Logger.getLogger(NotificationConfigurationGridServlet.class);

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try {
			String xaction = req.getParameter("xaction");

			if (xaction.equals("read")) {
				String processDefId = req.getParameter("processId");
				String type = req.getParameter("type");

				log.info("Pobieranie konfiguracji dla procesu: " + processDefId);

				List<NotificationConfiguration> configurations;

				// Type "empty" builds a fresh configuration for the process without reading stored
				// rows.
				if (type != null && type.equals("empty")) {
					configurations = NotificationConfigurationDAO.createEmptyConfiguration(processDefId);
				} else {
					configurations = NotificationConfigurationDAO.get(processDefId);
					// Extra entries from addMissingNotificationLocales are appended only when
					// stored configurations exist, so an empty result stays empty.
					if(!configurations.isEmpty()) {
						configurations.addAll(NotificationConfigurationDAO.addMissingNotificationLocales(configurations, processDefId));
					}
				}

				// The reply has the shape {"records":[...]}, which the grid reads.
				Map<String, Object> result = new HashMap<>();
				result.put("records", configurations);


				String gsoned = GsonFactory.getGson().toJson(result);
				log.info(gsoned);
				resp.getWriter().write(gsoned);
			}

			if (xaction.equals("update")) {
				AuditBuilder builder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_EDIT_USER_NOTIFICATIONS);
				Map<String, Object> params = new HashMap<String, Object>();

				String gsoned = req.getParameter("records");
				log.info("Zapisywanie konfiguracji");
				log.info(gsoned);

				Gson gson = GsonFactory.getGson();
				// In this branch "records" carries one configuration as a JSON object, not an
				// array.
				NotificationConfiguration configuration = gson.fromJson(gsoned, NotificationConfiguration.class);
				// The stored configuration with the same processDefId and lang is fetched before
				// anything changes, so the audit can show old values; if none matches, the
				// exception leads to the 500 reply.
				NotificationConfiguration oldNotification = NotificationConfigurationDAO.get(configuration.getProcessDefId())
						.stream().filter(notificationConfiguration -> notificationConfiguration.getLang().equals(configuration.getLang())).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("No notification found for given processDefId"));

				// Each text is trimmed and then reduced by Jsoup to the basic safelist of tags;
				// this happens before the audit params are built, so the audit shows what is
				// actually saved.
				configuration.setProcessEnd(Jsoup.clean(configuration.getProcessEnd().trim(), Safelist.basic()));
				configuration.setActivityEnd(Jsoup.clean(configuration.getActivityEnd().trim(), Safelist.basic()));
				configuration.setActivityDeliver(Jsoup.clean(configuration.getActivityDeliver().trim(), Safelist.basic()));

				params.put("processDefId", configuration.getProcessDefId());
				params.put("lang", configuration.getLang());
				// Each audit value reads "old > new"; a null old value becomes "", e.g. " >
				// <b>Done</b>".
				params.put("processEnd", ensureAuditParamNotNull(oldNotification.getProcessEnd())+ " > " + configuration.getProcessEnd());
				params.put("activityEnd", ensureAuditParamNotNull(oldNotification.getActivityEnd())+ " > " + configuration.getActivityEnd());
				params.put("activityDeliver", ensureAuditParamNotNull(oldNotification.getActivityDeliver())+ " > " + configuration.getActivityDeliver());
				builder.params(params);

				NotificationConfigurationDAO.save(configuration);
				log.info("Zapisano");

				log.info("Budowanie odpowiedzi");

				Map<String, Object> result = new HashMap<String, Object>();
				result.put("success", true);

				String serializedResponse = gson.toJson(result);
				log.info(serializedResponse);
				// The audit attribute is set only after save returns, so a failed save leaves no
				// audit entry on the request.
				req.setAttribute("audit", builder.buildSuccess());
				resp.getWriter().write(serializedResponse);
			}

			if (xaction.equals("destroy")) {
				// Here "records" holds a numeric id; a non-numeric value throws
				// NumberFormatException and ends in the 500 reply.
				long recordId = Long.valueOf(req.getParameter("records"));
				log.info("Usuwanie konfiguracji");
				log.info(Long.valueOf(recordId));

				NotificationConfigurationDAO.delete(recordId);
				log.info("Zapisano");

				log.info("Budowanie odpowiedzi");

				Map<String, Object> result = new HashMap<>();
				result.put("success", true);

				String serializedResponse = GsonFactory.getGson().toJson(result);
				log.info(serializedResponse);

				req.setAttribute("auditSuccess", true);
				resp.getWriter().write(serializedResponse);
			}

			// Enables or disables every configuration stored under "default_configuration", saving
			// each row separately; any other value changes nothing. This branch writes no response
			// body.
			if (xaction.equals("globalConfig")) {
				log.info("Zmiana ustawień");

				String value = req.getParameter("value");
				List<NotificationConfiguration> configurations = NotificationConfigurationDAO.get("default_configuration");

				if(!configurations.isEmpty()) {
					configurations.addAll(NotificationConfigurationDAO.addMissingNotificationLocales(configurations, "default_configuration"));
				}

				if (value.equals("enable")) {
					for (NotificationConfiguration notificationConfiguration : configurations) {
						notificationConfiguration.setEnabled(true);
						NotificationConfigurationDAO.save(notificationConfiguration);
					}
					req.setAttribute("auditSuccess", true);
				}

				if (value.equals("disable")) {
					for (NotificationConfiguration notificationConfiguration : configurations) {
						notificationConfiguration.setEnabled(false);
						NotificationConfigurationDAO.save(notificationConfiguration);
					}
					req.setAttribute("auditSuccess", true);
				}
			}
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);

			log.info("Budowanie odpowiedzi");

			Map<String, Object> result = new HashMap<>();
			result.put("success", false);

			String serializedResponse = GsonFactory.getGson().toJson(result);
			log.info(serializedResponse);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			resp.getWriter().write(serializedResponse);
		}
	}

	/**
	 * Turns null into "" so the audit string never contains "null".
	 */
	private String ensureAuditParamNotNull(Object auditParam) {
		return auditParam != null ? auditParam.toString() : "";
	}
}
