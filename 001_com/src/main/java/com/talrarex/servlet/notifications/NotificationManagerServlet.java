/*
 * A JSON endpoint for the notifications of the user signed in on the current session, choosing its
 * action from the "type" parameter. Nothing happens unless an existing session holds a "username"
 * attribute, and that name scopes every read, confirm and delete. "latest", "list" and
 * "unconfirmed" write JSON and return. "confirm", "add", "delete" and "delete_all" change data and
 * write no body. The delete actions attach an audit record to the request whether they succeed or
 * fail.
 */
package com.talrarex.servlet.notifications;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrarex.database.notifications.Notification;
import com.talrarex.util.json.extjs.gson.GsonFactory;
import com.talrarex.util.notifications.Helpers;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.builder.AuditParamsBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class NotificationManagerServlet extends HttpServlet
{

	private static final long serialVersionUID = -6429870757312725609L;

	private static final Logger log = Logger.getLogger(NotificationManagerServlet.class);

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Passing false means no new session is created; without a session or username, the
		// response is left empty.
		HttpSession session = req.getSession(false);
		if (session == null) {
			return;
		}

		String username;
		if ((username = (String) session.getAttribute("username")) == null) {
			return;
		}

		String type = req.getParameter("type");
		// The content type is set before the writer is obtained and before any branch writes.
		resp.setContentType("application/json");
		PrintWriter printer = resp.getWriter();

		if (type.equals("latest")) {
			List<Notification> notifications = NotificationManager.getInstance().getToasts(username);
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String result = gson.toJson(notifications);
			printer.write(result);
			return;
		}

		if (type.equals("list")) {
			// "start" and "limit" page the list, while totalCount counts all of the user's
			// notifications so the grid can size its pager.
			int start = Integer.valueOf(req.getParameter("start"));
			int limit = Integer.valueOf(req.getParameter("limit"));

			List<Notification> list = NotificationManager.getInstance().getNotifications(username, start, limit);
			int count = NotificationManager.getInstance().getCountAllNotifsForUser(username);

			Map<String, Object> totalResult = new HashMap<>();
			totalResult.put("totalCount", count);
			totalResult.put("records", list);

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String result = gson.toJson(totalResult);
			printer.write(result);
			return;
		}

		if (type.equals("unconfirmed")) {
			Map<String, Object> totalResult = new HashMap<>();
			int count = NotificationManager.getInstance().getCountUnconfirmed(username);
			// The failure flag is looked up only when at least one notification is unconfirmed;
			// otherwise the reply is just {"count":0}.
			if (count > 0) {
				totalResult.put("failure", NotificationManager.getInstance().isUnconfirmedFailure(username));
			}
			totalResult.put("count", count);
			log.info("Unconfirmed: " + count);

			Gson gson = GsonFactory.getGson();
			String result = gson.toJson(totalResult);
			printer.write(result);
			return;
		}

		if (type.equals("confirm")) {
			int id = Integer.valueOf(req.getParameter("id"));
			NotificationManager.getInstance().confirm(id, username);
		} else if (type.equals("add")) {
			// Adding is silently skipped when notifications are disabled.
			if (!Helpers.isNotificationsEnabled()) {
				return;
			}

			String messageJSON = req.getParameter("message");
			JsonParser parser = new JsonParser();
			JsonObject object = (JsonObject) parser.parse(messageJSON);

			Notification notification = new Notification();
			notification.setMessage(object.get("message").getAsString());
			// Both branches set the sender to the session's username, so a message cannot claim
			// another sender.
			if (object.has("sender") && object.get("sender").getAsString().equals(username)) {
				notification.setSender(object.get("sender").getAsString());
			} else {
				notification.setSender(username);
			}
			if (object.has("failure")) {
				notification.setFailure(object.get("failure").getAsBoolean());
			}

			// "receiverName" is optional and stays null when absent; "receiverType" must be
			// present.
			String receiverName = null;
			if (object.has("receiverName")) {
				receiverName = object.get("receiverName").getAsString();
			}

			NotificationReceiverType notifType = NotificationReceiverType.getForString(object.get("receiverType").getAsString());
			NotificationReceiver receiver = new NotificationReceiver(notifType, receiverName);

			NotificationManager.add(notification, receiver);
			return;
		} else if (type.equals("delete")) {
			Long id = Long.valueOf(req.getParameter("id"));
			// The lookup is scoped to the user, so an id belonging to someone else gives an empty
			// list and nothing happens.
			List<Notification> list = NotificationManager.getInstance().getNotificationById(username, id);
			if (list.isEmpty()) {
				return;
			}
			Notification notif = list.get(0);

			// The audit params are copied from the record before deleting it, since it no longer
			// exists afterwards.
			AuditBuilder auditBuilder = AuditBuilder.getInstance()
					.type(AuditTypes.AUDIT_DELETE_USER_NOTIFICATION_BY_ID)
					.params(new AuditParamsBuilder()
							.param("id", notif.getId())
							.param("sender", notif.getSender())
							.param("date", notif.getDate())
							.param("message", notif.getMessage())
							.param("receiver", notif.getReceiver())
							.param("failure", notif.getFailure())
							.build()
					);

			try{
				NotificationManager.deleteNotification(id, username);
				req.setAttribute("audit", auditBuilder.buildSuccess());
			} catch (Exception e){
				// On failure the audit is marked as failed and the exception is rethrown to the
				// container.
				req.setAttribute("audit", auditBuilder.buildFailure());
				throw e;
			}

		} else if (type.equals("delete_all")) {
			// Deleting all notifications is audited with an empty parameter map.
			AuditBuilder auditBuilder = AuditBuilder.getInstance()
					.type(AuditTypes.AUDIT_DELETE_ALL_USER_NOTIFICATIONS)
					.params(new AuditParamsBuilder().build());
			try {
				NotificationManager.deleteAllUserNotifications(username);
				req.setAttribute("audit", auditBuilder.buildSuccess());
			} catch (Exception e){
				req.setAttribute("audit", auditBuilder.buildFailure());
				throw e;
			}

		}
	}

}
