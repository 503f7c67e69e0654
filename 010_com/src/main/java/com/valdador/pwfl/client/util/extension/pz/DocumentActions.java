/*
 * Reacts to document events for a process. Adding a document marks it "Podłączona", along with
 * every document of its class that shares its "Nr PZ". Removing a document marks only that
 * document "Niepodłączona" and blanks its "Nr faktury". Both actions load the document by file id
 * through DocumentService and persist changes with updateDocument. Event types other than add and
 * delete are ignored.
 */
package com.valdador.pwfl.client.util.extension.pz;

import com.talrarex.enhydra.shark.transaction.WfActivityTransaction;
import com.talrarex.util.DocumentData;
import com.talrarex.util.documents.DocumentEvent;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentEventHandler;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DocumentActions implements DocumentEventHandler {

	public static Logger log = Logger.getLogger(DocumentActions.class);


	/**
	 * The constructor only logs; processId is not kept, so instances carry no per-process state.
	 */
	public DocumentActions(String processId) {  
		log.info("Akcja na dodanie PZ-tki w procesie: " + processId); 
		
    }

	/**
	 * Dispatches on the event type, passing the file id and document class id from the event's
	 * DocumentData to addPZ or removePZ.
	 */
	public void handleEvent(WfActivityTransaction transaction, DocumentEvent documentEvent) throws Exception {

        DocumentData doc = documentEvent.getDocument();
        
        if(documentEvent.getEventType().equals(DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS)) {
        	addPZ(doc.getLFileId() , doc.getLDocClassId() );
        }
        else if(documentEvent.getEventType().equals(DocumentEventTypes.DELETE_DOCUMENT_FROM_PROCESS))
        {
        	removePZ(doc.getLFileId() , doc.getLDocClassId());
        }
            

    }
    
    /**
     * Returns 0 on every path that completes; failures surface as exceptions from the services.
     */
    public int addPZ(Long lFileId , Long lDocClassId ) {
    
    	log.debug("******************************addPZ********************");
        log.debug("sDocClassId:"+lDocClassId+" sFileId:"+lFileId);
		DocumentService documentService = ServiceFactory.getDocumentService();
		WfDocument document = documentService.getDocument(lFileId);
	
		// A null or empty "Nr PZ" is tolerated here; it only disables the related-document search
		// below.
		String sNrPzValue = (String)document.getIndexValue("Nr PZ");
		if(sNrPzValue != null)
		{
			log.debug("find pz:"+sNrPzValue);
			
		}
		// The status is set and persisted before any search, so it is updated even when no "Nr PZ"
		// value exists.
		document.setIndexValue("Status", "Podłączona");
		documentService.updateDocument(document);
		
		
		
		

		// Get index from given document class to search document's with index:
		// Nr PZ
		DocumentClassIndex searchIndex = null;
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
				
		// The index list comes from the class id carried by the event, and the loop stops at the
		// first index named exactly "Nr PZ".
		for (DocumentClassIndex index : dcs.get(lDocClassId, "indexes").getIndexes()) {
			if (index.getName().equals("Nr PZ")) {
				searchIndex = index;
				break;
			}
		}
		
		
		// For example, "Nr PZ" = "123" in a class holding three documents with that value updates
		// all three. The result can include the document already updated above.
		if (searchIndex != null && sNrPzValue != null && !sNrPzValue.isEmpty()) {
			log.debug("searching DocClass for: Nr PZ = "+sNrPzValue);
			DocumentFinder documentFinder = FinderFactory.getDocumentFinder();
			Map<Long, Object> searchIndexes = new HashMap<Long, Object>();
			searchIndexes.put(searchIndex.getId(), sNrPzValue);
			
			CountedResult<WfDocument> data = documentFinder.findByIndexes(lDocClassId, searchIndexes, null, null, null);
			log.debug("Result:"+data.getTotal());
			for (WfDocument doc : data.getData()) {
			    log.debug("Updating document: "+doc.getId());
			    doc.setIndexValue("Status", "Podłączona");
		  		documentService.updateDocument(doc);
			   
			}
		}
		
        return 0;
    }
    
    /**
     * Unlike addPZ, this affects only the removed document and leaves other documents with the
     * same "Nr PZ" unchanged. "Nr faktury" is set to an empty string, not removed.
     */
    public int removePZ(Long lFileId , Long lDocClassId ) {
        

    	log.debug("******************************removePZ********************");
        log.debug("sDocClassId:"+lDocClassId+" sFileId:"+lFileId);
        
        
		DocumentService documentService = ServiceFactory.getDocumentService();
		WfDocument document = documentService.getDocument(lFileId);
	
		document.setIndexValue("Status", "Niepodłączona");
		document.setIndexValue("Nr faktury", "");
		documentService.updateDocument(document);
		
        return 0;
    }
}
