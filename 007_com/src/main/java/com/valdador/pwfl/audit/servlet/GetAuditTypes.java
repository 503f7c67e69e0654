/*
 * Serves GET and POST alike with a JSON array of {auditTypeId, auditTypeName} pairs from
 * AuditTypes.getIdNamePairs, in the HashMap's iteration order, with no particular sorting.
 */
package com.valdador.pwfl.audit.servlet;

import com.valdador.pwfl.audit.util.AuditTypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetAuditTypes extends HttpServlet
{
	public static Logger log = Logger.getLogger(GetAuditTypes.class);
	
	private static final long serialVersionUID = 1L;
	

	
	public GetAuditTypes()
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
		log.trace("************************* GetAuditTypes Servlet ****************************");
		
		PrintWriter printWriter = null;
		JSONArray jsonAuditTypes = null;
		
		try
		{
			// The array exists before the loop, so on a failure the partly filled array is still
			// written, and the status is left unchanged.
			jsonAuditTypes = new JSONArray();
			HashMap<String, String> auditTypes = AuditTypes.getIdNamePairs();
			
			for (String auditTypeId : auditTypes.keySet()) 
			{
				JSONObject jsonAuditType = new JSONObject();
				
				jsonAuditType.put("auditTypeId", auditTypeId);
				jsonAuditType.put("auditTypeName", auditTypes.get(auditTypeId));
				
				jsonAuditTypes.put(jsonAuditType);
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
		finally
		{
			try
			{
				response.setContentType("application/json;charset=UTF-8");
				printWriter = response.getWriter();
				printWriter.print(jsonAuditTypes);
			}
			catch(Exception e)
			{
				log.error(e.getMessage(), e);
			}
			
			// Closed after printing, whether or not printing succeeded.
			if(printWriter != null)
				printWriter.close();
			
		}
	}
}
