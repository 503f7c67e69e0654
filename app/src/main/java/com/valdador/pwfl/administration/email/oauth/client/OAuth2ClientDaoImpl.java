/*
 * Data access for OAuth2Client records with Long ids, adding two lookups by client name.
 */
package com.valdador.pwfl.administration.email.oauth.client;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class OAuth2ClientDaoImpl extends HibernateEditableDao<OAuth2Client, Long> implements OAuth2ClientDao {

	@Override
	public boolean existsClientWithName(String name) {
		// True when the count of clients with exactly this name is above zero.
		return countByCriteria(DetachedCriteria.forClass(OAuth2Client.class).add(Restrictions.eq("name", name))) > 0;
	}

	@Override
	public Optional<OAuth2Client> findByName(String name) {
		// Empty when no client has the name.
		return Optional.ofNullable(getByField("name", name));
	}
}
