/*
 * Takes a number from a workflow tool-agent parameter, loads every document of class "PZ" and
 * finds those whose "Nr PZ" index equals that number. For each match it rewrites the "Status"
 * index: "Niepodłączona" becomes "Reklamacja" and "Podłączona" becomes "Reklamacja podłączona".
 * The comparison ignores case, and the document is saved through the document service right after
 * each change. Any other status is left as it is, and a null status is only logged. The loop does
 * not stop at the first match, so every document carrying that number is processed.
 */
package com.valdador.pwfl.client.processes.reklamacja_jakosciowa;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class ChangeComplaintStatus
{
    private static Logger logger = Logger.getLogger(ChangeComplaintStatus.class);

    public static void execute(AppParameter nrPZ)
    {
        // The parameter is turned into its string form, so the match below compares against text
        // whatever type the workflow passed in.
        String sNrPZ= nrPZ.the_value.toString();
        
        // zmiana status w PZ
        DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
		DocumentService documentService = ServiceFactory.getDocumentService();
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        
		
		// get PZ DocumentClass
        DocumentClass dc = documentClassService.getDocumentClass("PZ", new String[] { "indexes", "files" });
        Long lDocClassId = dc.getId();
        
        // The index-criteria list is empty, so the query is not narrowed by "Nr PZ". Filtering on
        // that index happens in the loop below.
        CountedResult<WfDocument> crDocuments = documentFinder.findByIndexes(lDocClassId,new ArrayList(), null, null, null, new String[0]);
		for (WfDocument doc : crDocuments.getData())
        {
            // The null check comes first, so equals is never called on a missing index value. The
            // index value's own equals is what runs against the string.
            if (doc.getIndexByName("Nr PZ").getValue() != null && doc.getIndexByName("Nr PZ").getValue().equals(sNrPZ) ) {
            	String status=(String) doc.getIndexByName("Status").getValue();
            	if (status!=null){
            		logger.info("Aktualny status PZ "+sNrPZ+" to "+status);
            		// Only these two exact values, ignoring case, trigger an update. Each branch
            		// saves the document on its own, so a document whose status matches neither is
            		// never written back.
            		if (status.equalsIgnoreCase ("Niepodłączona")){
            			doc.setIndexValue("Status", "Reklamacja");
            			
            			// update indexów 
            			documentService.updateDocument(doc);
            			logger.info("Nowy status to 'Reklamacja'");
            		} else if (status.equalsIgnoreCase ("Podłączona")){
                			doc.setIndexValue("Status", "Reklamacja podłączona");
                			
                			// update indexów 
                			documentService.updateDocument(doc);
                			logger.info("Nowy status to 'Reklamacja podłączona'");
                		}
                	
            	}
            	else {
            		logger.info("Pz "+sNrPZ+" nie ma ustawionego statusu");
            	}
                
            }
           
        }
    }
}
