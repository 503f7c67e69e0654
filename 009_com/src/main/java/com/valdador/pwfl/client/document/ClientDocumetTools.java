/*
 * Looks up document class ids and index ids by name through the document class service.
 */
package com.valdador.pwfl.client.document;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Set;

/**
 * Lookups of document class and index ids by name.
 */
public class ClientDocumetTools {
	
	/**
	 * Loads the class with its indexes and scans them for the first exact, case-sensitive name
	 * match. Returns null when no index has that name.
	 */
	public static Long getIndexIdByClassNameAndIndexName(String className, String indexName) {
		Long resultIndexId = null;
		
		DocumentClassService documentClassService =  ServiceFactory.getDocumentClassService();
		DocumentClass documentClass = documentClassService.getDocumentClass(className, "indexes");
		Set<DocumentClassIndex> indexes = documentClass.getIndexes();
		for (DocumentClassIndex index : indexes) {
			
			String documentIndexName = index.getName();
			
			if (documentIndexName.equals(indexName)) {
				resultIndexId = index.getId();
				break;
			}
		}
		
		return resultIndexId;
	}
	
	//get class Id by class name
	public static Long getClassIdByClassName(String className) {
		
		DocumentClassService documentClassService =  ServiceFactory.getDocumentClassService();
		DocumentClass documentClass = documentClassService.getDocumentClass(className);
		return documentClass.getId();
		
	}

}
