/*
 * Hibernate-backed repository for package-version rows, under Spring's default bean name.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class XpdlDaoImpl extends HibernateEditableDao<Xpdl, Long> implements XpdlDao {

}
