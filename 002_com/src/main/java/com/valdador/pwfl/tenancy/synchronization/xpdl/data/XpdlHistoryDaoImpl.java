/*
 * Hibernate-backed repository for archived package-version rows, registered as xpdlHistoryDao.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository("xpdlHistoryDao")
public class XpdlHistoryDaoImpl extends HibernateEditableDao<XpdlHistory, Long> implements XpdlHistoryDao {

}
