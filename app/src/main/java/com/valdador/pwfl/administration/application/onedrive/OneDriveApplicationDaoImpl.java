/*
 * Spring repository for OneDrive applications by String id, built entirely on
 * HibernateEditableDao.
 */
package com.valdador.pwfl.administration.application.onedrive;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class OneDriveApplicationDaoImpl extends HibernateEditableDao<OneDriveApplication, String> implements OneDriveApplicationDao {

}
