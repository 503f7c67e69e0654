/*
 * Hibernate DAO for substitutions, all its behaviour inherited from the generic editable base.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class SubstitutionDaoImpl extends HibernateEditableDao<Substitution, Long> implements SubstitutionDao {

}
