/*
 * Builds an OAuth2Client entity from the administration's DTO by copying the DTO's values onto a
 * fresh entity one setter at a time, with no lookup or check in between.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;
import com.valdador.pwfl.web.dto.administration.email.OAuth2ClientDto;

import org.springframework.stereotype.Component;

/**
 * An OAuth2 client as sent by the administration, with its secret encrypted.
 */
@Component
public class OAuth2ClientMapper {

    /**
     * A null dto throws NullPointerException at the first getter, and a null id stays null on the
     * entity.
     */
    public OAuth2Client toEntity(OAuth2ClientDto dto) {
        OAuth2Client client = new OAuth2Client();
        client.setId(dto.getId());
        client.setName(dto.getName());
        client.setAuthenticationMethod(dto.getAuthenticationMethod());
        client.setClientId(dto.getClientId());
        // The DTO's secret value passes unchanged into the encrypted-secret field.
        client.setEncryptedClientSecret(dto.getClientSecret());
        client.setScope(dto.getScope());
        client.setAuthorizationUrl(dto.getAuthorizationUrl());
        client.setTokenUrl(dto.getTokenUrl());
        client.setRedirectUrl(dto.getRedirectUrl());
        client.setPkce(dto.isPkce());
        client.setAllowedGroups(dto.getAllowedGroups());
        return client;
    }
}
