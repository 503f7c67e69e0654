package com.valdador.pwfl.administration.email.oauth.connection;

import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.EditableService;

import java.util.Optional;

public interface OAuth2ConnectionService extends EditableService<OAuth2Connection, Long> {

    /**
     * Paged: limit and start pick the window, sort orders it.
     */
    CountedResult<OAuth2Connection> getByClientId(long clientId, int limit, int start, Sorter sort);

    boolean isConnectionInUse(OAuth2Connection connection);

    /**
     * Client-level counterpart of isConnectionInUse.
     */
    boolean hasConnectionInUse(OAuth2Client client);

    Optional<OAuth2Connection> findByClientIdAndConnectionName(Long clientId, String connectionName);

}
