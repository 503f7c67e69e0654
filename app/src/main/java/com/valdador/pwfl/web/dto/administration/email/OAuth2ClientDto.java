/*
 * Carries an OAuth2 client's settings between the administration API and the domain object. The
 * constructor copies every setting except the secret and adds how many connections use the client.
 * The setters let the same type take incoming edits, secret included.
 */
package com.valdador.pwfl.web.dto.administration.email;

import com.valdador.pwfl.administration.email.oauth.client.OAuth2AuthenticationMethod;
import com.valdador.pwfl.administration.email.oauth.client.OAuth2Client;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An OAuth2 client of the e-mail configurations as the administration reads and writes it; its
 * secret is written, never read back.
 */
@Getter
@Setter
@NoArgsConstructor
public class OAuth2ClientDto {

    private Long id;
    private String name;
    private OAuth2AuthenticationMethod authenticationMethod;
    private String clientId;
    /**
     * Filled only when a client is sent in; the constructor that takes a client leaves it null.
     */
    private String clientSecret;
    private String scope;
    private String authorizationUrl;
    private String tokenUrl;
    private String redirectUrl;
    private boolean pkce;
    private String allowedGroups;
    private int connectionsCount;

    public OAuth2ClientDto(OAuth2Client client) {
        this.id = client.getId();
        this.name = client.getName();
        this.authenticationMethod = client.getAuthenticationMethod();
        this.clientId = client.getClientId();
        this.scope = client.getScope();
        this.authorizationUrl = client.getAuthorizationUrl();
        this.tokenUrl = client.getTokenUrl();
        this.redirectUrl = client.getRedirectUrl();
        this.pkce = client.isPkce();
        this.allowedGroups = client.getAllowedGroups();
        // A null connections collection counts as 0, like an empty one, so the count is always
        // set.
        this.connectionsCount = client.getConnections() == null ? 0 : client.getConnections().size();
    }
}
