/*
 * Extends the generic Hibernate DAO for directories with two criteria queries: a check for a name
 * already taken next to a directory, and a device's directories sorted by name, with named
 * associations fetched by join.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class DirectoryDaoImpl extends HibernateEditableDao<Directory, Long> implements DirectoryDao {

	/**
	 * Whether another directory of the same name stands beside it: on the same device at the top,
	 * or under the same parent directory.
	 */
	@Override
	public Boolean directoryWithNameAlreadyExists(Directory directory) {
		DetachedCriteria dc = DetachedCriteria.forClass(Directory.class)
				.add(Restrictions.eq("directoryName", directory.getDirectoryName()));
		if (directory.getRootDir() == null) {
			// A top-level directory is compared only with other directories that have no parent
			// and sit on the same device.
			dc.add(Restrictions.isNull("rootDir")).add(Restrictions.eq("device.id", directory.getDevice().getId()));
		} else {
			dc.add(Restrictions.eq("rootDir.id", directory.getRootDir().getId()));
		}
		// A saved directory is kept out of its own check, so keeping its name does not count as a
		// clash.
		if (directory.getId() != null) {
			dc.add(Restrictions.ne("id", directory.getId()));
		}
		return countByCriteria(dc) > 0;
	}

	@Override
	public List<Directory> getDirectoriesForDevice(Long id, String... fields) {
		DetachedCriteria dc = DetachedCriteria.forClass(Directory.class).add(Restrictions.eq("device.id", id))
				.addOrder(Order.asc("directoryName"));
		// Each field named is join-fetched in the same query; with no fields, a plain select runs.
		for (String field : fields) {
			dc.setFetchMode(field, FetchMode.JOIN);
		}
		return findByCriteria(dc);
	}
}
