/*
 * Data access for links between process definitions and document classes, with only the inherited
 * editable operations.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.EditableDao;

public interface ProcessDocumentClassDao extends EditableDao<ProcessDocumentClass, Long> {

}
