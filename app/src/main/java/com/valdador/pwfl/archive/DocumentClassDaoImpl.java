package com.valdador.pwfl.archive;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.pwfl.support.HibernateEditableDao;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * Document classes. Each class has its own table of index values, pm_idx000 followed by the class
 * id (one row a file, its fileid; one column idx000 followed by the index id for each index), made
 * by the database's own statements (NativeSql.getCreateDocumentsClassTableQueries).
 */
@Repository
public class DocumentClassDaoImpl extends HibernateEditableDao<DocumentClass, Long> implements DocumentClassDao {

	private static final String INDEX_TABLE_PREFIX = "pm_idx000";

	@Override
	public void createDocClassTable(Long id) {
		for (String query : NativeDatabase.getImplementation().getCreateDocumentsClassTableQueries(String.valueOf(id))) {
			getSession().createSQLQuery(query).executeUpdate();
		}
	}

	@Override
	public void deleteDocClassTable(Long id) {
		getSession().createSQLQuery("DROP TABLE " + getIndexTable(id)).executeUpdate();
	}

	@Override
	public String getIndexTable(Long docClassId) {
		return INDEX_TABLE_PREFIX + docClassId;
	}

	/** The class's files (with their versions) leave the database. */
	@Override
	public void deleteFiles(Long docClassId) {
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class).add(Restrictions.eq("documentClass.id", docClassId));
		for (Object file : dc.getExecutableCriteria(getSession()).list()) {
			getSession().delete(file);
		}
	}
}
