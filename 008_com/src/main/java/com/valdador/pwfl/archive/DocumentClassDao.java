/*
 * Editable DocumentClass store keyed by Long, with per-class table, index-table and file
 * operations.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

public interface DocumentClassDao extends EditableDao<DocumentClass, Long> {

	public void createDocClassTable(Long id);

	public void deleteDocClassTable(Long id);

	public String getIndexTable(Long docClassId);

	public void deleteFiles(Long docClassId);

}
