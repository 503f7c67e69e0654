/*
 * Reads, stores and removes a class's file name template through the DAO, each call first looking
 * the template up by class id. Saving updates the template found or creates one linked to the
 * class.
 */
package com.valdador.pwfl.archive.fileName;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.FileNameTemplate;
import com.valdador.pwfl.archive.FileNameTemplateDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The file name templates of the document classes (pm_file_name_templates), at most one a class.
 */
@Service
public class FileNameService {

	@Autowired
	private FileNameTemplateDao dao;

	/** The class's template, or null when it has none. */
	@Transactional(readOnly = true)
	public String getFileNameTemplateForDocumentClass(Long documentClassId) {
		FileNameTemplate template = dao.findByDocumentClassId(documentClassId);
		return template != null ? template.getTemplate() : null;
	}

	@Transactional
	public void saveTemplate(Long documentClassId, String template) {
		FileNameTemplate stored = dao.findByDocumentClassId(documentClassId);
		if (stored == null) {
			// The class is not loaded: a new instance carrying only its id links the new template
			// to it.
			DocumentClass documentClass = new DocumentClass();
			documentClass.setId(documentClassId);
			dao.save(FileNameTemplate.builder().documentClass(documentClass).template(template).build());
		} else {
			stored.setTemplate(template);
			dao.update(stored);
		}
	}

	@Transactional
	public void deleteTemplate(Long documentClassId) {
		FileNameTemplate stored = dao.findByDocumentClassId(documentClassId);
		// Deleting for a class with no template does nothing.
		if (stored != null) {
			dao.delete(stored);
		}
	}

}
