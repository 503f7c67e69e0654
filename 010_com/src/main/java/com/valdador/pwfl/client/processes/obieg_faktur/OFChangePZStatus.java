/*
 * Marks PZ documents as connected: it takes a semicolon-separated list of PZ numbers, finds every
 * archived document of class "PZ" whose "Nr PZ" index equals each number, and sets its "Status"
 * index to "Podłączona". The class is loaded once, and each number then runs its own index search
 * and updates every hit. Both parameters are emptied at the end, so the process gets empty strings
 * back.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.client.util.extension.documents.IndexesUtil;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class OFChangePZStatus {
	
	   private static Logger logger = Logger.getLogger(OFChangePZStatus.class);
	   
	    public static void execute(AppParameter io_nryPZ, AppParameter o_reklamacja) {
	    	
	    	logger.info("OFChangePZStatus invoked");
			
	        // The ";" separator is the one OFCheckPZ uses when it joins PZ numbers. An empty input
	        // still splits into one empty string, which is searched for like any number.
	        String asPzNrs[] = ((String) io_nryPZ.the_value).split(";");
	        
	        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
	        DocumentService documentService = ServiceFactory.getDocumentService();
			DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
			
			DocumentClass docClass = documentClassService.getDocumentClass("PZ", new String[] { "indexes" });
			
	        for (String sPzNr : asPzNrs) {
                
	            Long indexId = IndexesUtil.getDocClassIndexId("Nr PZ", docClass);
	            
		        Map<Long, Object> criteria = new HashMap<Long, Object>();
		        criteria.put(indexId, sPzNr);
		        
		        List<WfDocument> documentList = documentFinder.findByIndexes(docClass.getId(), criteria,
					      null, null, null, new String[0]).getData();
		        
		        // A number with no matching PZ is only logged, and the loop moves on to the next
		        // number.
		        if(documentList.isEmpty()) {
		        	logger.info("Nie znaleziono PZ");
		        	continue;
		        }
		        
		        // Several documents can carry the same number, and each one is updated and saved
		        // separately.
		        for (WfDocument document : documentList) {
					document.setIndexValue("Status", "Podłączona");
					documentService.updateDocument(document);
					
				}
		        
		        logger.info(String.format("OFChangePZStatus for one PZ (%s) finished successfully", sPzNr));
	        }
	        
	        io_nryPZ.the_value = "";
	        o_reklamacja.the_value = "";           
	    }

}
