/*
 * Data access for OAuth2 connections, adding a lookup by client id and connection name that
 * returns an Optional.
 */
package com.valdador.pwfl.administration.email.oauth.connection;

import com.valdador.pwfl.support.EditableDao;

import java.util.Optional;

public interface OAuth2ConnectionDao extends EditableDao<OAuth2Connection, Long> {
    Optional<OAuth2Connection> findByClientIdAndConnectionName(Long clientId, String connectionName);
}
