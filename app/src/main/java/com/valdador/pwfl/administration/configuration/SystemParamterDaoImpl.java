/*
 * Data access for SystemParameter records with Long ids; every operation is inherited from
 * HibernateEditableDao.
 */
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class SystemParamterDaoImpl extends HibernateEditableDao<SystemParameter, Long> implements SystemParamterDao {

}
