/*
 * Looks up domains through the Domain DAO, each call in its own read-only transaction. A domain is
 * found by its domainName field or by its id, or all of them are listed sorted by that name.
 */
package com.valdador.pwfl.administration.user;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The domains (LDAP servers) users sign in through, known by name or id.
 */
@Service
public class DomainServiceImpl implements DomainService {

	@Autowired
	private DomainDao dao;

	@Override
	@Transactional(readOnly = true)
	public Domain getByName(String name, String... args) {
		// The extra args go unchanged to the DAO's getByField, which decides what they mean.
		return dao.getByField("domainName", name, args);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Domain> getDomainList() {
		return dao.findByCriteria(DetachedCriteria.forClass(Domain.class).addOrder(Order.asc("domainName")));
	}

	@Override
	@Transactional(readOnly = true)
	public Domain getDomain(Long id) {
		// An unknown id gives whatever dao.get returns; no not-found exception is raised here.
		return dao.get(id);
	}
}
