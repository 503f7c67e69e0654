/*
 * Servlet that answers a POST with one activity variable as ajaxtags XML. It reads the
 * variableName, activityId and processId request parameters and loads that activity's context. It
 * returns the variable's value as the item "dest".
 */
package com.valdador.pwfl.client.util.extension;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ajaxtags.xml.AjaxXmlBuilder;
import org.apache.log4j.Logger;

public class GetProcessValue extends HttpServlet {
	private static final long serialVersionUID = -4272598521824320524L;
	public static Logger log = Logger.getLogger(GetProcessValue.class);

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String variableName = request.getParameter("variableName");
		String sActivityId = request.getParameter("activityId");
		String sProcessId = request.getParameter("processId");

		PrintWriter printWriter = null;
		String sResult = "";

		try {
			ActivityService activityService = ServiceFactory.getActivityService();
			Map<String, Object> activityContext = activityService.getActivityContext(sProcessId, sActivityId);

			// A missing key leaves an empty string. A non-String value throws ClassCastException,
			// which is caught below and turned into a 500 response.
			if (activityContext.containsKey(variableName)) {
				sResult = (String) activityContext.get(variableName);
			}

			AjaxXmlBuilder ajaxXmlBuilder = new AjaxXmlBuilder();
			ajaxXmlBuilder.addItem("dest", sResult);

			response.setContentType("text/xml");
			response.setCharacterEncoding("UTF-8");
			printWriter = response.getWriter();

			String sAjaxResponse = ajaxXmlBuilder.toString();
			printWriter.print(sAjaxResponse);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// sendError is called only on an uncommitted response, because the servlet API throws
			// IllegalStateException once the response is committed.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
