package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class WfFileVersionDaoImpl extends HibernateEditableDao<WfFileVersion, Long> implements WfFileVersionDao {

	/**
	 * The newest file of the version row of the given file; the file itself when it has no other version.
	 */
	@Override
	public Long getNewestVersionFileId(Long fileId) {
		Object newest = DetachedCriteria.forClass(WfFileVersion.class)
				.add(Restrictions.eq("file.id", fileId))
				.setProjection(Projections.property("newestFile.id"))
				.getExecutableCriteria(getSession()).uniqueResult();
		return newest != null ? (Long) newest : fileId;
	}
}
