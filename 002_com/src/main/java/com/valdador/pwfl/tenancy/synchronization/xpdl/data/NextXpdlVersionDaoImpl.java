/*
 * Hibernate-backed repository for next-version rows, registered under the bean name
 * nextXpdlVersionDao.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository("nextXpdlVersionDao")
public class NextXpdlVersionDaoImpl extends HibernateEditableDao<NextXpdlVersion, Long> implements NextXpdlVersionDao {

}
