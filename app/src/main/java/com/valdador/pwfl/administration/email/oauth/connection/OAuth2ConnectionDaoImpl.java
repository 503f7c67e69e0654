/*
 * Data access for OAuth2Connection records with Long ids, adding a lookup by client id and
 * connection name.
 */
package com.valdador.pwfl.administration.email.oauth.connection;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class OAuth2ConnectionDaoImpl extends HibernateEditableDao<OAuth2Connection, Long> implements OAuth2ConnectionDao {

	/**
	 * A connection is named by the e-mail address of the account it signs in.
	 */
	@Override
	public Optional<OAuth2Connection> findByClientIdAndConnectionName(Long clientId, String connectionName) {
		// The connection name is matched against the email field within one client; no match gives
		// an empty Optional.
		return Optional.ofNullable(findOne(DetachedCriteria.forClass(OAuth2Connection.class)
				.add(Restrictions.eq("clientId", clientId))
				.add(Restrictions.eq("email", connectionName))));
	}
}
