/*
 * Finds documents of one archive class for one company and turns them into data chooser records.
 * getDocuments runs one search per filter from the injected DocumentFinderIndexesGetter, pairs
 * each search with the company filter, then merges the hits and drops repeated ids.
 * getDocumentsAsDCResult maps each document's indexes to column names and passes the records
 * through the formatter. It then adds to each record the id of the process linked to the
 * document's agreement, using the document and agreement ids that travel inside the records under
 * fixed keys.
 */
package com.valdador.pwfl.client.document;

import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.client.tools.ClientDataChooserFormater;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ClientDocumentFinder {
	
	/**
	 * Supplies the filters that getDocuments searches one at a time; the class name and company
	 * symbol are fixed at construction.
	 */
	private DocumentFinderIndexesGetter indexesGetter;
	private String className;
	private String companySymbol;
	private static Logger log = Logger.getLogger(ClientDocumentFinder.class);  
	
	/**
	 * Record keys that carry the document id and agreement value from getRecordByIndexes to
	 * setProcessesId.
	 */
	private static final String DOCUMENT_ID = "doucument_id";
	private static final String AGREEMENT_ID = "agreement_id";
	
	public ClientDocumentFinder(DocumentFinderIndexesGetter indexesGetter, String className, String companySymbol, String contractorNo) {
		this.indexesGetter = indexesGetter;
		this.className = className;
		this.companySymbol = companySymbol;
	}
	
	public List<WfDocument> getDocuments(){
		DocumentFinder df = FinderFactory.getDocumentFinder();
		
		List<IndexFilter> filters = indexesGetter.getIndexes();
		List<Sorter> sorters = new ArrayList<>();
		
		// The class id and company filter are resolved once and reused for every per-filter
		// search.
		Long classId = ClientDocumetTools.getClassIdByClassName(className);
		IndexFilter  companIndexFilter = getCompanyFilterIndex();
		List<WfDocument> listResult = new ArrayList<WfDocument>();
		// Each filter gets its own query, so a document that matches several filters comes back
		// several times; an empty filter list yields an empty result.
		for (IndexFilter filter : filters){
			List<IndexFilter> filtersByIndex = new ArrayList<>();
			filtersByIndex.add(companIndexFilter);
			filtersByIndex.add(filter);
			// Offset 0 with a limit of 1,000,000 fetches the whole match set in one page.
			CountedResult<WfDocument> findDocuments =  df.findByIndexes(classId, filtersByIndex, sorters, 0, 1000000);
			listResult.addAll(findDocuments.getData());
		}
		listResult = removeRepeadDocuments(listResult);
		return listResult;
	}
	
	/**
	 * metoda usuwa powtarzające sie dokumenty z listy dokumentow
	 * @param listWithRepead - lista wejściowa ze zdublowanymi dokumentami
	 * @return lista dokumentów bez powtórzeń
	 */
	public List<WfDocument> removeRepeadDocuments(List<WfDocument> listWithRepead) {
		// Keeps the first occurrence of each id in input order; each document is compared with
		// every kept one, so cost grows with the square of the list size.
		List<WfDocument> result = new ArrayList<>();
		for (WfDocument document : listWithRepead) {
			boolean isNowInResultList = false;
			Long documentToAddId = document.getId();
			for (WfDocument resultListDocument: result) {
				Long resultDocimentId = resultListDocument.getId();
				if (documentToAddId.equals(resultDocimentId)) {
					isNowInResultList = true;
					break;
				}
			}
			if (!isNowInResultList) {
				result.add(document);
			}
			
		}
		
		return result;
	}
	
	/**
	 * Uses the first element of the list DocumentFinderIndexesByCompanyGetter builds, which holds
	 * the one filter for the company symbol.
	 */
	private IndexFilter getCompanyFilterIndex() {
		DocumentFinderIndexesGetter finder = new DocumentFinderIndexesByCompanyGetter(companySymbol);
		List<IndexFilter> companyIndex = finder.getIndexes();
		return companyIndex.get(0);
	}
	
	
	/**
	 * Gets document records from the document class, mapped by index names and formatted with the datachooser formater.
	 * @param namesToDcReusltIdsMap - document class index to datachooser map, Document class index name <-> dataChooser result column name
	 * @param formater - formater applied to the records
	 * @return - list with records for dataChooser
	 */
	public List<Map<String, String>> getDocumentsAsDCResult(Map<String, String> namesToDcReusltIdsMap, ClientDataChooserFormater formater) {
		
		List<WfDocument> documents = getDocuments();
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		
		
		for (WfDocument document : documents) {
			Map<String, String> record = getRecordByIndexes(document, namesToDcReusltIdsMap);
			result.add(record);
		}
		
		// The formatter must keep each record's doucument_id entry, because setProcessesId runs
		// afterwards and parses it back to a Long.
		result = formater.formatDataChooserData(result);
		log.debug("result.size(): " + result.size());
		setProcessesId(result);
		return result;
	}
	
	
	/**
	 * For each index name key, a non-null value is cast to String and stored under the mapped
	 * column name; null values are left out. Example: map {Numer -> col1} with Numer = "A/1" on
	 * document 42 gives {col1=A/1, doucument_id=42}, plus agreement_id when Id umowy has a value.
	 */
	private Map<String, String> getRecordByIndexes(WfDocument document, Map<String, String> namesToDcReusltIdsMap) {
		Map<String, String> record = new HashMap<String, String>();
		Set<String> indexsToDCNames = namesToDcReusltIdsMap.keySet();
		for (String indexsToDCName : indexsToDCNames) {
			log.debug("indexsToDCName: " + indexsToDCName);
			IndexInfo indexInfo = document.getIndexByName(indexsToDCName);
			Object indexValue = indexInfo.getValue();
			if (indexValue != null) {
				String sIndexValue = (String) indexValue;
				String dcId = namesToDcReusltIdsMap.get(indexsToDCName);
				record.put(dcId, sIndexValue);
			}
		}
		record.put(DOCUMENT_ID, String.valueOf(document.getId()));
		Object agreementId = document.getIndexByName("Id umowy").getValue();
		if(agreementId != null) {
			record.put(AGREEMENT_ID, (String) agreementId);
		}
		return record;
	}
	
	private void setProcessesId(List<Map<String, String>> recordsToSet) {
		for (Map<String, String> record : recordsToSet) {
			Long documentId = Long.valueOf(record.get(DOCUMENT_ID));
			String agreementId = record.get(AGREEMENT_ID);
			
			// Records without an agreement id get an empty string from getProcessIdByAgreementId.
			record.put("", getProcessIdByAgreementId(documentId, agreementId));
		}
	}
	
	/**
	 * Looks for proces_umo processes whose id_umowy index equals the agreement id. One hit is
	 * returned directly, and several are narrowed to the one that holds the document. With no hit,
	 * the same search runs for ie_umowy, and any exception there is logged and swallowed. Every
	 * unresolved case returns an empty string.
	 */
	private String getProcessIdByAgreementId(Long documentId, String agreementId){
		String result ="";
		if (agreementId != null) {
			
			ProcessFinder pf = FinderFactory.getProcessFinder();
			Map<String, Object> indexes = new HashMap<>();
			indexes.put("id_umowy", agreementId);
			
			List<Process> processes = pf.findByIndexes("proces_umo", indexes);
			
			if (processes.size() == 1) {
				result = processes.get(0).getProcessId();
			}
			else if (processes.size() > 1) {
				result = getProcessIdByDocument(documentId, processes);
			}
			else {
				try {
					processes = pf.findByIndexes("ie_umowy", indexes);
					if (processes.size() == 1) {
						result = processes.get(0).getProcessId();
					}
					else if (processes.size() > 1) {
						result = getProcessIdByDocument(documentId, processes);
					}
				}
				catch (Exception e) {
					log.error("Search of ie_umowy processes failed, agreement id: " + agreementId + ", document id: " + documentId, e);
					
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Get id of the process which contains the document with the given id;
	 * falls back to the first process when none contains it.
	 */
	private String getProcessIdByDocument(Long documentId, List<Process> processes) {
		// Scans the processes in order and stops at the first one whose documents include
		// documentId. Callers pass only lists with more than one process, so the get(0) fallback
		// always has an element.
		DocumentFinder df = FinderFactory.getDocumentFinder();
		for (Process process : processes) {
			List<WfDocument> documentsByProcess = df.getDocumentsFromProcess(process.getProcessId());
			for (WfDocument documentByProcess : documentsByProcess) {
				Long idByProcess = documentByProcess.getId();
				if (documentId.equals(idByProcess)) {
					return process.getProcessId();
				}
			}
		}
		return processes.get(0).getProcessId();
	}

}
