/*
 * Spring repository for GoogleDriveApplication entities keyed by String ids, with all its
 * behaviour inherited from HibernateEditableDao.
 */
package com.valdador.pwfl.administration.application.googledrive;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class GoogleDriveApplicationDaoImpl extends HibernateEditableDao<GoogleDriveApplication, String> implements GoogleDriveApplicationDao {

}
