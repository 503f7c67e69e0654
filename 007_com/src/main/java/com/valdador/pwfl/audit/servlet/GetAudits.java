/*
 * Serves one page of audit records as JSON {audits, total} for paged grids. It reads start, limit
 * and an optional sort, builds the filter from the request through AuditTools, and fetches the
 * page and total count from the audit service. Each audit is flattened into mostly string fields.
 * Bad numbers in the request answer 400 and other failures answer 500, but a body is written in
 * every case.
 */
package com.valdador.pwfl.audit.servlet;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.audit.service.AuditService;
import com.valdador.pwfl.audit.util.AuditServiceFactory;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetAudits extends HttpServlet
{
	public static Logger log = Logger.getLogger(GetAudits.class);
	
	private static final long serialVersionUID = 1L;
	

	
	public GetAudits()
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
		log.trace("************************* GetAudits Servlet ****************************");
		
		PrintWriter printWriter = null;
		
		JSONObject jsonAnswer = null;
		JSONArray jsonAudits = null;
		JSONArray jsonSort = null;
		
		// The total stays 0 if the fetch fails.
		long lCount = new Long(0).longValue();
		
		SimpleDateFormat sdf = null;
		
		// Without a sort parameter, audits come newest first by start time.
		String orderBy = "auditStarted";
		String sortDirection = "DESC";
		
		boolean bAsc = false;
		int iStart = 0;
		int iLimit = 0;
		
		try
		{
			jsonAudits = new JSONArray();
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			String sortInfo = request.getParameter("sort");			
			String start = request.getParameter("start");
			String limit = request.getParameter("limit");
			
			// A missing or non-numeric start or limit throws NumberFormatException, which leads to
			// a 400 status.
			iStart = Integer.parseInt(start);
			iLimit = Integer.parseInt(limit);
			
			if(sortInfo != null)
			{
				// The sort parameter is expected like
				// [{"property":"auditStarted","direction":"ASC"}], and only its first element is
				// used.
				jsonSort = new JSONArray(sortInfo);
				JSONObject jsonSortInfo = (JSONObject) jsonSort.get(0);
				
				orderBy = jsonSortInfo.getString("property");
				sortDirection = jsonSortInfo.getString("direction");
			}
			
			// Any direction other than "ASC", in any case, sorts descending.
			if(sortDirection.equalsIgnoreCase("ASC"))
				bAsc = true;
			
			FilterConfig filterConfig = AuditTools.buildFilterConfig(request);
			
			AuditService auditService = AuditServiceFactory.getAuditService();
			
			AuditFetchResult auditFetchResult = auditService.getAudits(orderBy, bAsc, iStart, iLimit, filterConfig);
			lCount = auditFetchResult.getCount();
			
			for (Audit audit : auditFetchResult.getAudits())
			{  
				JSONObject jsonAudit = new JSONObject();
				
				// String.valueOf turns null values into the text "null" instead of leaving the
				// field out.
				jsonAudit.put("auditId", String.valueOf(audit.getId()));
				jsonAudit.put("userId", String.valueOf(audit.getUserId()));
				jsonAudit.put("ipAddress", String.valueOf(audit.getIpAddress()));
				jsonAudit.put("threadId", String.valueOf(audit.getThreadId()));
				jsonAudit.put("auditType", AuditTypes.getTranslatedAuditType(audit.getAuditType()));
				jsonAudit.put("auditStarted", sdf.format(new Date(audit.getAuditStarted())));
				jsonAudit.put("auditStopped", sdf.format(new Date(audit.getAuditStopped())));
				jsonAudit.put("auditDuration", AuditTools.getDurationValue(audit.getAuditDuration()));
				jsonAudit.put("auditSuccess", audit.isAuditSuccess());
				
				jsonAudits.put(jsonAudit);
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
			// Malformed sort JSON raises a JSON exception and gets 500. The body below still
			// carries whatever audits were gathered before the failure.
			response.setStatus(e instanceof NumberFormatException || e instanceof ParseException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally
		{
			try
			{
				jsonAnswer = new JSONObject();
				jsonAnswer.put("audits", jsonAudits);
				jsonAnswer.put("total", lCount);
				
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(jsonAnswer);
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
			
			if(printWriter != null)
				printWriter.close();
			
		}
	}
}
