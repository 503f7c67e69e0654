/*
 * DAO for License entities with Long ids; every operation it has comes from EditableDao.
 */
package com.valdador.pwfl.license;

import com.valdador.pwfl.support.EditableDao;

public interface LicenseDao extends EditableDao<License, Long> {

}
