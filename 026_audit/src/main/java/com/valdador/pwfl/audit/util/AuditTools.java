/*
 * Static helpers for the audit module: they format millisecond durations, resolve user display
 * names through the Shark user-group administration, parse UTF-8 XML streams, turn HTTP request
 * parameters into a FilterConfig, check audit type names against AuditTypes, and resolve parameter
 * labels through translators. The only shared state is the logger, so the methods can be called in
 * any order. buildFilterConfig is the only method that delegates to another member here,
 * buildAuditTypesList.
 */
package com.valdador.pwfl.audit.util;

import com.valdador.plugin.framework.util.XmlUtils;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.translation.TranslationSupport;
import com.valdador.pwfl.translation.Translator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class AuditTools {
	/**
	 * Shared logger; in this class it records failures from getDurationValue only.
	 */
	public static Logger log = Logger.getLogger(AuditTools.class);
	
	/**
	 * Renders a millisecond duration as d:hh:mm:ss.mmm and drops leading units that are zero. For
	 * example, 90061001 gives 1:01:01:01.001, 1500 gives 1.500 and 42 gives 0.042. Zero and
	 * negative durations fall through every branch to "< 0.001". Any exception is logged and
	 * yields "0".
	 */
	public static String getDurationValue(long duration){
		try{
			long days = TimeUnit.MILLISECONDS.toDays(duration);
			// Each unit subtracts the whole amount already covered by the next larger unit, which
			// leaves only the remainder within that unit; 25 hours gives days 1 and hours 1.
			long hours = TimeUnit.MILLISECONDS.toHours(duration) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(duration));
			long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
			long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));
			long miliseconds = TimeUnit.MILLISECONDS.toMillis(duration) - TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(duration));
			DecimalFormat twoPlacesFormat = new DecimalFormat("00");
			DecimalFormat threePlacesFormat = new DecimalFormat("000");
			// The first positive unit picks the format, and only that leading unit is unpadded, so
			// 61 minutes prints as 1:01:00.000.
			if(days > 0){
				return days+":"+twoPlacesFormat.format(hours)+":"+twoPlacesFormat.format(minutes)+":"+twoPlacesFormat.format(seconds)+"."+threePlacesFormat.format(miliseconds);
			}
			else if(hours > 0){
				return hours+":"+twoPlacesFormat.format(minutes)+":"+twoPlacesFormat.format(seconds)+"."+threePlacesFormat.format(miliseconds);
			}
			else if(minutes > 0){
				return minutes+":"+twoPlacesFormat.format(seconds)+"."+threePlacesFormat.format(miliseconds);
			}
			else if(seconds > 0){
				return seconds+"."+threePlacesFormat.format(miliseconds);
			}
			else if(miliseconds > 0){
				return "0."+threePlacesFormat.format(miliseconds);
			}
			else{
				return "< 0.001";
			}
		}
		catch(Exception ex){
			log.error(ex.getMessage(), ex);
			return "0";
		}
	}
	
	/**
	 * Joins the elements from index 1 onward with mark between them, so the first element is
	 * skipped: {"a","b","c"} with "," gives "b,c". Arrays of length 0 or 1 give an empty string.
	 */
	public static String joinTabValue(String[] tab, String mark){
		StringBuilder buf = new StringBuilder("");
		for(int i=1;i<tab.length;i++){
			buf.append(tab[i]);
			if(i < tab.length-1){
				buf.append(mark);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Returns the real name registered for userId, or userId itself when that name is blank or the
	 * lookup throws, so callers get the id rather than an empty label.
	 */
	public static String getUserRealName(String userId){
		UserGroupAdministration uga = null;
	    try {
		    uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		    String realUserName = uga.getUserRealName(userId);
		    return (StringUtils.isNotBlank(realUserName)) ? realUserName : userId;
	    } 
	    catch (Exception e) {
	    	return userId;
	    }
	}
	
	/**
	 * Decodes the stream as UTF-8 through a Reader, so the encoding declared inside the XML is not
	 * used for decoding. The parser comes from XmlUtils.createSecureDocumentBuilderFactory.
	 */
	public static Document getXMLFromInputStream(InputStream inputStream) throws Exception{
		InputStreamReader reader = null;
		InputSource inputSource = null; 
		Document document = null;
        try{
        	reader = new InputStreamReader(inputStream, "UTF-8");
        	inputSource = new InputSource(reader);
        	document = XmlUtils.createSecureDocumentBuilderFactory()
                .newDocumentBuilder().parse(inputSource);
        }
        catch(Exception ex){
        	throw ex;
        }
        finally{
        	// Closing the reader also closes the wrapped inputStream, so the caller's stream
        	// cannot be read again after this method returns.
        	try{
        		if(reader != null){
        			reader.close();
        		}
        	}
        	catch(Exception ex){
        		throw ex;
        	}
        }
        return document;
	}
	
    /**
     * Builds a FilterConfig from request parameters; a blank or absent parameter leaves the
     * matching filter field unset. Dates must match yyyy-MM-dd HH:mm and are read in the JVM
     * default time zone into epoch milliseconds. A malformed date throws ParseException, and a
     * non-numeric duration throws NumberFormatException.
     */
    public static FilterConfig buildFilterConfig(HttpServletRequest request) throws ParseException{
        FilterConfig filterConfig = new FilterConfig();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String auditType = request.getParameter("auditType");
        String auditStartedFrom = request.getParameter("auditStartedFrom");
        String auditStartedTo = request.getParameter("auditStartedTo");
        String auditStoppedFrom = request.getParameter("auditStoppedFrom");
        String auditStoppedTo = request.getParameter("auditStoppedTo");
        String auditDurationFrom = request.getParameter("auditDurationFrom");
        String auditDurationTo = request.getParameter("auditDurationTo");
        String auditSuccess = request.getParameter("auditSuccess");
        filterConfig.setUserId(request.getParameter("userId"));
        filterConfig.setIpAddress(request.getParameter("ipAddress"));
        filterConfig.setThreadId(request.getParameter("threadId"));
        filterConfig.setAuditDetails(request.getParameter("auditDetails"));
        // auditType is a semicolon-separated list: "A;B" yields [A, B], and "A;;B" keeps an empty
        // middle entry, while String.split drops trailing empty entries.
        if(StringUtils.isNotBlank(auditType)){
            String[] auditTypeSplit = auditType.split(";");
            filterConfig.setAuditTypes(buildAuditTypesList(auditTypeSplit));
        }
        if(StringUtils.isNotBlank(auditStartedFrom)){
            filterConfig.setAuditStartedFrom(sdf.parse(auditStartedFrom).getTime());
        }
        if(StringUtils.isNotBlank(auditStartedTo)){
            filterConfig.setAuditStartedTo(sdf.parse(auditStartedTo).getTime());
        }
        if(StringUtils.isNotBlank(auditStoppedFrom)){
            filterConfig.setAuditStoppedFrom(sdf.parse(auditStoppedFrom).getTime());
        }
        if(StringUtils.isNotBlank(auditStoppedTo)){
            filterConfig.setAuditStoppedTo(sdf.parse(auditStoppedTo).getTime());
        }
        if(StringUtils.isNotBlank(auditDurationFrom)){
            filterConfig.setAuditDurationFrom(Long.parseLong(auditDurationFrom));
        }
        if(StringUtils.isNotBlank(auditDurationTo)){
        	filterConfig.setAuditDurationTo(Long.parseLong(auditDurationTo));
        }
        // AUDIT_ALL means no success filter. Any other value sets the filter, where only a
        // case-insensitive "true" gives true and every other string gives false.
        if(StringUtils.isNotBlank(auditSuccess) && auditSuccess.compareTo("AUDIT_ALL") != 0){
        	filterConfig.setAuditSuccess(Boolean.parseBoolean(auditSuccess));
        }
        return filterConfig;
    }
    
    /**
     * Copies the split values into a mutable list in the same order, empty entries included.
     */
    private static List<String> buildAuditTypesList(String[] auditTypesTable){
        List<String> auditTypes = new ArrayList<String>();
        for(String auditType : auditTypesTable){
            auditTypes.add(auditType);
        }
        return auditTypes;
    }
	
	/**
	 * Returns true only for names of AuditTypes constants other than AUDIT_DASHBOARD_LOADED and
	 * AUDIT_GADGET_LOADING. An unknown name or null makes valueOf throw, and the catch turns that
	 * into false.
	 */
	public static boolean isDefinedAudit(String auditType){
		try{
			AuditTypes type = AuditTypes.valueOf(auditType);
			if(type.equals(AuditTypes.AUDIT_DASHBOARD_LOADED))
				return false;
			if(type.equals(AuditTypes.AUDIT_GADGET_LOADING))
				return false;
			return true;
		}
		catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * Looks up paramName directly, and a result equal to the key counts as untranslated. In that
	 * case it retries with AUDIT_PARAM_ plus the upper-cased name, so userId becomes
	 * AUDIT_PARAM_USERID. If that lookup also returns its own key, the raw paramName is returned.
	 */
	public static String getParamTranslation(String paramName,List<Translator> translators){
		String paramTranslation = TranslationSupport.getMessage(paramName,translators);
		if(paramTranslation.equals(paramName)){
			String prefixedParam = "AUDIT_PARAM_"+paramName.toUpperCase();
			paramTranslation = (TranslationSupport.getMessageOrDefault(prefixedParam, paramName,translators));
			if(prefixedParam.equals(paramTranslation)){
				return paramName;
			}
		}
		return paramTranslation;
	}
	
}
