/*
 * Serves the connections of OAuth 2.0 clients: pages them by client, finds one by client and name,
 * and decides use by counting the e-mail configurations linked to a connection's id.
 * hasConnectionInUse applies that count to each connection of a client.
 */
package com.valdador.pwfl.administration.email.oauth.connection;

import com.valdador.pwfl.administration.email.configuration.EmailConfiguration;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The signed-in accounts of the OAuth 2.0 clients. A connection is in use while a mail
 * configuration signs in through it.
 */
@Service
public class OAuth2ConnectionServiceImpl extends EditableServiceImpl<OAuth2Connection, Long, OAuth2ConnectionDao>
		implements OAuth2ConnectionService {

	@Autowired
	public OAuth2ConnectionServiceImpl(OAuth2ConnectionDao dao) {
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<OAuth2Connection> getByClientId(long clientId, Integer start, Integer limit, Sorter sort) {
		// without a property to order by, the connections come unordered
		Sorter sorter = sort == null || sort.getProperty() == null ? null : sort;
		return getCountedResult(DetachedCriteria.forClass(OAuth2Connection.class).add(Restrictions.eq("clientId", clientId)), sorter, start, limit);
	}

	@Override
	@Transactional(readOnly = true)
	public boolean isConnectionInUse(OAuth2Connection connection) {
		// An unsaved connection has no id and counts as unused without a query; otherwise it is in
		// use when any configuration's joined connection has its id.
		return connection.getId() != null && count(DetachedCriteria.forClass(EmailConfiguration.class)
				.add(Restrictions.eq(EmailConfiguration.JOIN_CONNECTION + ".id", connection.getId()))) > 0;
	}

	@Override
	@Transactional(readOnly = true)
	public boolean hasConnectionInUse(OAuth2Client client) {
		// A null collection gives false; each connection costs one count query, and the check
		// stops at the first one in use.
		return client.getConnections() != null && client.getConnections().stream().anyMatch(this::isConnectionInUse);
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<OAuth2Connection> findByClientIdAndConnectionName(Long clientId, String connectionName) {
		return dao.findByClientIdAndConnectionName(clientId, connectionName);
	}
}
