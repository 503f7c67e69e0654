/*
 * For each search result, fetches the archived documents of its process, or of its activity when
 * one is given, and turns each file into a DocumentPreview. The previews are appended to that
 * result as one extra variable, placed at the position of the variable form given to the
 * constructor. The result list is changed in place, so every call to
 * attachDocumentsToSearchResults adds another such variable to each result.
 */
package com.valdador.pwfl.features.documentspreview;

import com.google.common.collect.Lists;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DocumentsPreviewEvaluator {
	
	private final DocumentFinder documentFinder;
	private AdvanceVariableForm variable;
	private List<AdvanceSearchResult> searchResults;
	
	public DocumentsPreviewEvaluator(AdvanceVariableForm variable, List<AdvanceSearchResult> searchResults){
		this.documentFinder = FinderFactory.getDocumentFinder();
		this.variable = variable;
		this.searchResults = searchResults;
	}
	
	public void attachDocumentsToSearchResults() {
		for (AdvanceSearchResult searchResult: searchResults) {

			String processId = searchResult.getProcessId();
			String activityId = searchResult.getActivityId();
			// Information links are switched on per result by its search link text, and the same
			// flag goes to every preview of that result.
			boolean attachInformation = searchResult.getSearchLink().contains("ProcesActivity.do");
			List<DocumentPreview> documents = getDocuments(processId, activityId, attachInformation);
			DocumentsPreview documentsPreview = new DocumentsPreview(documents);
			
			// One variable is added per result even when no documents are found, holding an empty
			// preview list.
			AdvanceSearchResult.AdvanceVariable addition = searchResult.new AdvanceVariable("process-search-documents-preview", "");
			addition.setParameter(documentsPreview);
			addition.setPosition(variable.getPosition());
			searchResult.getAlVariables().add(addition);
		}
	}
	
	private List<DocumentPreview> getDocuments(String processId, String activityId, boolean attachInformation) {
		List<DocumentPreview> documentsDto = Lists.newArrayList();
		List<WfDocument> documents = findDocuments(processId, activityId);
		for (WfDocument document: documents) {
			WfFile wfFile = document.getFile();
			DocumentPreview documentPreview = new DocumentPreview(wfFile, processId, activityId, attachInformation);
			documentsDto.add(documentPreview);
		}
		return documentsDto;
	}
	
	/**
	 * A null, empty or whitespace activity id selects the process-wide lookup. Both lookups ask
	 * the finder to load documentClass, which DocumentPreview later reads for its name and id.
	 */
	private List<WfDocument> findDocuments(String processId, String activityId) {
		List<WfDocument> documents = Lists.newArrayList();
		if (StringUtils.isBlank(activityId)) {
			documents = documentFinder.getDocumentsFromProcess(processId, 
					new String[] {"documentClass"});
		} else {
			documents = documentFinder.getDocumentsFromActivity(processId, activityId, 
					new String[] {"documentClass"});
		}
		return documents;
	}
	
}
