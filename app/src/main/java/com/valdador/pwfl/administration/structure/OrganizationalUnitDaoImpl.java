/*
 * Spring repository that gives OrganizationalUnit the generic editable Hibernate DAO operations,
 * keyed by a Long id.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class OrganizationalUnitDaoImpl extends HibernateEditableDao<OrganizationalUnit, Long> implements OrganizationalUnitDao {

}
