/*
 * Serves GET and POST alike with the JSON details of one audit, chosen by the auditId parameter.
 * The audit's main fields come with the user's real name, a localized type, formatted times and
 * duration, and its parameters are decomposed according to the audit type and given localized
 * names. Any failure is logged, and the finally block still writes {"success": false,
 * "auditDetails": ...}.
 */
package com.valdador.pwfl.audit.servlet;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.AuditParam;
import com.valdador.pwfl.audit.detail.AuditDetails;
import com.valdador.pwfl.audit.service.AuditService;
import com.valdador.pwfl.audit.util.AuditServiceFactory;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.context.i18n.LocaleContextHolder;

public class GetAuditDetails extends HttpServlet
{
	public static Logger log = Logger.getLogger(GetAuditDetails.class);
	
	private static final long serialVersionUID = 1L;
	

	
	public GetAuditDetails()
	{
		super();
	}
	
	
	public void destroy()
	{
		super.destroy();
		
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}
	
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		log.trace("************************* GetAuditDetails Servlet ****************************");
		
		PrintWriter printWriter = null;
		
		JSONObject jsonAnswer = null;
		JSONObject jsonAuditDetails = null;
		JSONObject jsonMainInfo = null;
		JSONArray jsonDetailsInfo = null;
		boolean bSuccess = false;
		
		try
		{
			jsonAuditDetails = new JSONObject();
			jsonMainInfo = new JSONObject();
			jsonDetailsInfo = new JSONArray();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
			Locale locale = LocaleContextHolder.getLocale();
			
			String auditId = request.getParameter("auditId");			
			// A missing or non-numeric auditId throws here; the catch leaves success false.
			long lAuditId = Long.valueOf(auditId).longValue();
			
			AuditService auditService = AuditServiceFactory.getAuditService();
			
			Audit audit = auditService.getAudit(lAuditId);
			
			jsonMainInfo.put("userName", AuditTools.getUserRealName(audit.getUserId()));
			jsonMainInfo.put("auditType", MessageHelper.getOptionalMessage(audit.getAuditType(), locale));
			jsonMainInfo.put("ipAddress", audit.getIpAddress());
			jsonMainInfo.put("threadId", audit.getThreadId());
			// Start and stop values are turned into Dates and printed as "yyyy-MM-dd HH:mm:ss" in
			// the server's default time zone.
			jsonMainInfo.put("auditStarted", sdf.format(new Date(audit.getAuditStarted())));
			jsonMainInfo.put("auditStopped", sdf.format(new Date(audit.getAuditStopped())));
			jsonMainInfo.put("auditDuration", AuditTools.getDurationValue(audit.getAuditDuration()));
			jsonMainInfo.put("auditSuccess", audit.isAuditSuccess());
			
			jsonAuditDetails.put("mainInfo", jsonMainInfo);
			
			// The stored type string must equal an AuditTypes constant name, or valueOf throws and
			// the request ends with success false.
			AuditDetails auditDetails = new AuditDetails(AuditTypes.valueOf(audit.getAuditType()));
			List<AuditParam> auditParams = auditDetails.decompose(audit.getAuditParams());
			
			for (AuditParam auditParam : auditParams)
			{
				JSONObject jsonAuditParam = new JSONObject();
				
				jsonAuditParam.put("paramName", MessageHelper.getOptionalMessage(auditParam.getParamName(), locale));
				jsonAuditParam.put("paramValue", auditParam.getParamValue());
				
				jsonDetailsInfo.put(jsonAuditParam);
			}
			
			jsonAuditDetails.put("detailsInfo", jsonDetailsInfo);
			
			// Set only after every part is built, so any earlier exception reports failure.
			bSuccess = true;
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		finally
		{
			try
			{
				jsonAnswer = new JSONObject();
				jsonAnswer.put("success", bSuccess);
				// After a failure, the details object holds whatever was filled in before it, for
				// example mainInfo without detailsInfo.
				jsonAnswer.put("auditDetails", jsonAuditDetails);
				
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(jsonAnswer);
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
			
			// The writer is closed even when writing the answer failed.
			if(printWriter != null)
				printWriter.close();
			
		}
	}
}
