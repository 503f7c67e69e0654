/*
 * Spring controller at /reklamacja_jakosciowa/info_pz/get that takes a "param" request parameter
 * and searches documents of class "PZ" for one whose "Nr PZ" index equals it. It returns that
 * document's "Numer dostawcy" and "Data przyjęcia" index values in a map used as the response
 * body. An "errorcode" entry tells the caller which case occurred, and GET requests are answered
 * by the POST handler.
 */
package com.valdador.pwfl.client.processes.reklamacja_jakosciowa;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/reklamacja_jakosciowa/info_pz")
public class InfoPZ 
{
    @RequestMapping(value="get",method=RequestMethod.POST)
    @ResponseBody
    public Map<String, String> GetPost(HttpServletRequest request) 
    {
        Map<String,String> result = new HashMap<String, String>();
        String sNrPZ = request.getParameter("param");
		String sProvider="";
		String sDeliverDate="";
		
        // Error code meanings: -1 means no document matched and stays if the loop never matches, 0
        // means found with a provider, -2 means found but with a null or empty provider.
        int		iErrorCode=-1;

		DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
		
        DocumentClass dc = documentClassService.getDocumentClass("PZ", new String[] { "indexes", "files" });
        Long lDocClassId = dc.getId();
        
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
        CountedResult<WfDocument> crDocuments = documentFinder.findByIndexes(lDocClassId,new ArrayList(), null, null, null, new String[0]);
		for (WfDocument doc : crDocuments.getData())
        {
            // Checks for null before calling equals, so documents without a "Nr PZ" value are
            // skipped rather than failing.
            if (doc.getIndexByName("Nr PZ").getValue() != null && doc.getIndexByName("Nr PZ").getValue().equals(sNrPZ) ) {
                
            	sProvider=(String) doc.getIndexByName("Numer dostawcy").getValue();
                sDeliverDate= (String) doc.getIndexByName("Data przyjęcia").getValue();
                iErrorCode=0;
            	
            	// If the provider is missing, the delivery date is blanked as well, so the caller
            	// never gets a date without a provider.
            	if (sProvider==null || sProvider.length()==0) {
            		sProvider="";
            		sDeliverDate="";
            		iErrorCode=-2;
            		
            	}
            	// Stops at the first matching document, so if several share the number only the
            	// earliest in the result list is reported.
            	break;
            }
        }
		
        result.put("errorcode",String.valueOf(iErrorCode));
        result.put("dostawca", sProvider);
        result.put("data_dostawy", sDeliverDate);
        
        
        // The value is "true" in every case, including error codes -1 and -2, so callers must read
        // "errorcode" to tell success from failure.
        result.put("success", "true");
        return result;
    }
    
    @RequestMapping(value="get",method=RequestMethod.GET)
    @ResponseBody
    public Map<String, String> GetGet(HttpServletRequest request)
    {
    	
    	// GET shares the POST logic, reading the same "param" parameter from the query string.
    	return GetPost(request);
    }
}
