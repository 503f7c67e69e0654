package com.valdador.pwfl.administration.email.oauth.client;

import com.valdador.pwfl.support.EditableService;

import java.util.Optional;

/**
 * Service operations for OAuth2 clients, adding lookup by name and validation against an existing
 * client.
 */
public interface OAuth2ClientService extends EditableService<OAuth2Client, Long> {

    void validate(OAuth2Client client, OAuth2Client existingClient);
    Optional<OAuth2Client> findByName(String name);
}
