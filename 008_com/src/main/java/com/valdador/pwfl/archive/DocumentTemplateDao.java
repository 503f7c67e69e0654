/*
 * Declares data access for DocumentTemplateTable rows keyed by Long ids.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.support.EditableDao;

public interface DocumentTemplateDao extends EditableDao<DocumentTemplateTable, Long> {

}
