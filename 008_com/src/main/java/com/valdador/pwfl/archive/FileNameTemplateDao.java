/*
 * DAO for file name templates, adding lookup by the owning document class id.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

public interface FileNameTemplateDao extends EditableDao<FileNameTemplate, Long> {

	FileNameTemplate findByDocumentClassId(Long documentClassId);

}
