/*
 * Hibernate-backed repository for counter rows, registered under the bean name xpdlCounterDao.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository("xpdlCounterDao")
public class XpdlCounterDaoImpl extends HibernateEditableDao<XpdlCounter, Long> implements XpdlCounterDao {

}
