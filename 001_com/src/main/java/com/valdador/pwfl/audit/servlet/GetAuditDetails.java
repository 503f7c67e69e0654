/*
 * Servlet that returns one stored audit record as JSON of the form {success, auditDetails:
 * {mainInfo, detailsInfo}}. The record is looked up by the auditId request parameter, and
 * createMainInfo builds its summary fields. Details come from the typed AuditDetails decomposition
 * when AuditTools recognizes the audit type. Otherwise the raw parameter string is split and
 * translated with server-scope translators. The response is written in a finally block, so a JSON
 * body is sent on success and on failure.
 */
package com.valdador.pwfl.audit.servlet;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.AuditParam;
import com.valdador.pwfl.audit.detail.AuditDetails;
import com.valdador.pwfl.audit.util.AuditServiceFactory;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.TranslationSupport;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.TranslatorScope;
import com.valdador.pwfl.translation.Translators;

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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;

public class GetAuditDetails extends HttpServlet{

	private static final Logger log = LoggerFactory.getLogger(GetAuditDetails.class);
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST share the same handling.
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		log.trace("************************* GetAuditDetails Servlet ****************************");
		
		JSONObject jsonAuditDetails = new JSONObject();
		PrintWriter out = null;
		// Stays false unless every step below completes, and auditDetails may then be sent partly
		// filled.
		boolean success = false;
		try {
			Audit audit = getAudit(request);
			JSONObject jsonMainInfo = createMainInfo(audit);

			if(AuditTools.isDefinedAudit(audit.getAuditType())){
				jsonAuditDetails.put("detailsInfo", getDefinedAudit(audit));
			} else {
				List<Translator> translators = Translators.getAll(TranslatorScope.SERVER);
				jsonAuditDetails.put("detailsInfo", getNotDefinedAudit(audit, translators));
				// Replaces the auditType that createMainInfo set through MessageHelper with the
				// translator-based message.
				jsonMainInfo.put("auditType", TranslationSupport.getMessage(audit.getAuditType(), translators));
			}
			jsonAuditDetails.put("mainInfo", jsonMainInfo);

			success = true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally{
			// Runs even after a failure above, so the client still gets success false instead of
			// an error page.
			try {
				JSONObject jsonMain = new JSONObject ();
		        jsonMain.put("success", success);
                jsonMain.put("auditDetails", jsonAuditDetails);

                response.setContentType("application/json;charset=UTF-8");
                out = response.getWriter();
                out.print(jsonMain);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			// The writer is closed whenever it was obtained, even if printing failed.
			if (out != null) {
                out.close();
            }
		}
	}

	private Audit getAudit(HttpServletRequest request){
		// A missing or non-numeric auditId throws NumberFormatException, which doPost catches and
		// reports as success false.
		long auditId = Long.valueOf(request.getParameter("auditId"));
		return AuditServiceFactory.getAuditService().getAudit(auditId);
	}

	private JSONObject createMainInfo(Audit audit) throws JSONException {
		SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Locale locale = LocaleContextHolder.getLocale();
		JSONObject jsonMainInfo = new JSONObject();
		jsonMainInfo.put("userName", AuditTools.getUserRealName(audit.getUserId()));
		jsonMainInfo.put("auditType", MessageHelper.getOptionalMessage(audit.getAuditType(), locale));
		jsonMainInfo.put("ipAddress", audit.getIpAddress());
		jsonMainInfo.put("threadId", audit.getThreadId());
		// The stored times are read as epoch milliseconds and formatted in the JVM default time
		// zone.
		jsonMainInfo.put("auditStarted", fmtDate.format(new Date(audit.getAuditStarted())));
		jsonMainInfo.put("auditStopped", fmtDate.format(new Date(audit.getAuditStopped())));
		jsonMainInfo.put("auditDuration", AuditTools.getDurationValue(audit.getAuditDuration()));
		jsonMainInfo.put("auditSuccess", audit.isAuditSuccess());
		return jsonMainInfo;
	}

	public JSONArray getDefinedAudit(Audit audit) throws JSONException{

		Locale locale = LocaleContextHolder.getLocale();
		JSONArray jsonDetailsInfo = new JSONArray();

		// valueOf throws IllegalArgumentException if the stored type string matches no AuditTypes
		// constant.
		AuditDetails auditDetails = new AuditDetails(AuditTypes.valueOf(audit.getAuditType()));

		List<AuditParam> auditParams = auditDetails.decompose(audit.getAuditParams());
		// Parameters whose names have no message are dropped, so only labelled parameters reach
		// the client.
		for (AuditParam auditParam : auditParams) {
			String paramTranslation = MessageHelper.getOptionalMessage(auditParam.getParamName(), locale);
			if (paramTranslation.equals(auditParam.getParamName())){	//no translation for this key
				log.debug("No translation for key {}", auditParam.getParamName());
				continue;
			}
			JSONObject jsonAuditParam = new JSONObject();
			jsonAuditParam.put("paramName", paramTranslation);
			jsonAuditParam.put("paramValue", auditParam.getParamValue());
			jsonDetailsInfo.put(jsonAuditParam);
		}

		return jsonDetailsInfo;
	}

	public JSONArray getNotDefinedAudit(Audit audit, List<Translator> translators) throws JSONException{
		JSONArray jsonDetailsInfo = new JSONArray();
		// The raw string is a sequence of key=value chunks joined by "@AUDIT_PARAM@". For example,
		// "a=1@AUDIT_PARAM@b=x=y" gives the pairs (a, 1) and (b, x=y).
		String params[] = audit.getAuditParams().split("@AUDIT_PARAM@");
		for(String param : params){
			// Skips blank chunks, such as the empty piece produced by a leading separator.
			if(StringUtils.isNotBlank(param)){
				String paramDiv[] = param.split("=", 2);	//2 splits at the first "=" only and keeps trailing empty values
				String key = paramDiv[0];
				// A chunk must contain "="; without one, paramDiv has a single element, this
				// access throws, and doPost reports success false.
				String value = paramDiv[1];

				JSONObject jsonAuditParam = new JSONObject();
				jsonAuditParam.put("paramName",AuditTools.getParamTranslation(key, translators));
				// The value goes through translation as well as the key, so stored message keys in
				// values are shown localized.
				jsonAuditParam.put("paramValue", AuditTools.getParamTranslation(value, translators));
				jsonDetailsInfo.put(jsonAuditParam);
			}
		}

		return jsonDetailsInfo;
	}


}
