/*
 * DAO for ActivityDocument by Long id, adding a String scroll looked up by file id.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.EditableDao;
import com.valdador.pwfl.support.EntityScroll;

public interface ActivityDocumentDao extends EditableDao<ActivityDocument, Long> {

	EntityScroll<String> scrollProcessesByFileId(Long fileId);
	
}
