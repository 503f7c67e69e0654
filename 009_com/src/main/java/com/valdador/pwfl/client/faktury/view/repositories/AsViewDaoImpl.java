/*
 * Implements the three-field lookup as a Hibernate DetachedCriteria of equality restrictions. The
 * inherited findByCriteria runs the query, and the result is reduced to the first match, or to
 * null when nothing matches.
 */
package com.valdador.pwfl.client.faktury.view.repositories;

import com.valdador.pwfl.client.faktury.view.model.ASViewModel;
import com.valdador.pwfl.support.HibernateEditableDao;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("asViewDao")
public class AsViewDaoImpl extends HibernateEditableDao<ASViewModel, Long> implements ASViewDao {

	
	@Override
	@Transactional
	public ASViewModel get(String idDokumentuZakupu, Timestamp dataICzasRejestracji, String status) {
		DetachedCriteria criteria =  DetachedCriteria.forClass(ASViewModel.class);
		
		criteria.add(Restrictions.eq("idDokumentuZakupu", idDokumentuZakupu));
		// A null dataICzasRejestracji adds no restriction, so only idDokumentuZakupu and status
		// then narrow the match.
		if (dataICzasRejestracji != null) {
			criteria.add(Restrictions.eq("dataICzasRejestracji", dataICzasRejestracji));
		}
		criteria.add(Restrictions.eq("status", status));
		List<ASViewModel> list = this.findByCriteria(criteria);
		// No ordering is set, so when several rows match, the one returned is whichever the query
		// yields first. A null or empty list gives null.
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		} else {
			return null;
		}
	}

}
