/*
 * Serves Google Drive applications through the DAO that the constructor stores in the dao field
 * inherited from EditableServiceImpl. Its one lookup builds a Hibernate criteria query and runs it
 * inside a read-only transaction.
 */
package com.valdador.pwfl.administration.application.googledrive;

import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Google Drive applications; the default one is the application marked as default configuration,
 * among the given ids when there are any.
 */
@Service
public class GoogleDriveApplicationServiceImpl extends EditableServiceImpl<GoogleDriveApplication, String, GoogleDriveApplicationDao>
		implements GoogleDriveApplicationService {

	@Autowired
	public GoogleDriveApplicationServiceImpl(GoogleDriveApplicationDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<GoogleDriveApplication> findDefaultConfiguration(String... ids) {
		DetachedCriteria dc = DetachedCriteria.forClass(GoogleDriveApplication.class).add(Restrictions.eq("defaultConfiguration", true));
		// With no ids given, the query is not narrowed by id, so a default application is looked
		// for among all of them.
		if (ids.length > 0) {
			// The cast hands the String array to Restrictions.in as its Object varargs values
			// rather than as one element.
			dc.add(Restrictions.in("id", (Object[]) ids));
		}
		// findOne returns null when no row matches, which becomes an empty Optional.
		return Optional.ofNullable(dao.findOne(dc));
	}
}
