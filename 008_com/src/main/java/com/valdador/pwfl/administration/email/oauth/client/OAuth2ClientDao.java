package com.valdador.pwfl.administration.email.oauth.client;

import com.valdador.pwfl.support.EditableDao;

import java.util.Optional;

/**
 * Persistence operations for OAuth2 clients, with lookup and an existence check by name.
 */
public interface OAuth2ClientDao extends EditableDao<OAuth2Client, Long> {

    boolean existsClientWithName(String name);
    Optional<OAuth2Client> findByName(String name);
}
