/*
 * Repository for DocumentTemplateTable rows keyed by Long; it declares nothing itself and inherits
 * every operation from HibernateEditableDao.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class DocumentTemplateDaoImpl extends HibernateEditableDao<DocumentTemplateTable, Long> implements DocumentTemplateDao {
}
