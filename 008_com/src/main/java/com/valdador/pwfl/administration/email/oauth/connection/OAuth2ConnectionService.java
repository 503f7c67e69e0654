/*
 * Service contract for OAuth2 connections: a paged, sorted listing of one client's connections
 * with a count, checks of whether a single connection or any connection of a client is in use, and
 * a lookup by client id and connection name that returns an Optional.
 */
package com.valdador.pwfl.administration.email.oauth.connection;

import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.EditableService;

import java.util.Optional;

public interface OAuth2ConnectionService extends EditableService<OAuth2Connection, Long> {

    /**
     * Paged: start and limit pick the window (all when null), sort orders it.
     */
    CountedResult<OAuth2Connection> getByClientId(long clientId, Integer start, Integer limit, Sorter sort);

    boolean isConnectionInUse(OAuth2Connection connection);

    boolean hasConnectionInUse(OAuth2Client client);

    Optional<OAuth2Connection> findByClientIdAndConnectionName(Long clientId, String connectionName);

}
