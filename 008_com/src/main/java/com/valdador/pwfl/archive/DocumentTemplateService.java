package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.support.EditableService;

import java.util.List;

/**
 * Generic edit operations keyed by Long come from EditableService. This interface adds lookups by
 * name and process definition.
 */
public interface DocumentTemplateService extends EditableService<DocumentTemplateTable, Long> {

	/**
	 * Get document template from name
	 * 
	 * @param name
	 * @param fields Joining table
	 * @return
	 */
	DocumentTemplateTable getByName(String name, String... fields);
	
	/**
	 * Get document template from name and processDefId
	 * 
	 * @param name
	 * @param processDefId
	 * @param fields Joining table
	 * @return
	 */
	DocumentTemplateTable getByNameAndProcess(String name, String processDefId, String... fields);


	/**
	 * Get all document templates assigned to process
	 *
	 * @param procDefId
	 * @return
	 */
	List<DocumentTemplateTable> getAllDocumentTemplatesForProcess(String procDefId);

	

	/**
	 * Paged form of getAllDocumentTemplatesForProcess. start and limit are primitives, so they
	 * cannot be null. Get the total from getDocumentTemplatesCountForProcess with the same
	 * procDefId.
	 */
	List<DocumentTemplateTable> getDocumentTemplatesForProcess(String procDefId, int start, int limit, String sortField, SortDirection sortDirection);

	/**
	 *
	 * @param procDefId
	 * @return number of document templates for given procDefId
	 */
	public long getDocumentTemplatesCountForProcess(String procDefId);

	/**
	 * Add DocumentTemplate to archive
	 * 
	 * @param template
	 * @return
	 */
	Long addDocumentTemplate(DocumentTemplateTable template);

	/**
	 * Update DocumentTemplate in archive
	 * 
	 * @param template
	 */
	void updateDocumentTemplate(DocumentTemplateTable template);
}
