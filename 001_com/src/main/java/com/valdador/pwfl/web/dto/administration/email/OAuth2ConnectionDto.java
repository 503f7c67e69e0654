/*
 * Carries the seven fields of an OAuth2 connection between the entity and the web layer in both
 * directions: one constructor copies from an entity and toEntity builds a new one.
 */
package com.valdador.pwfl.web.dto.administration.email;

import com.valdador.pwfl.administration.email.oauth.connection.OAuth2Connection;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class OAuth2ConnectionDto {

    private Long id;
    private String accessToken;
    private Long expires;
    private String scope;
    private String refreshToken;
    private String email;
    private Long clientId;

    public OAuth2ConnectionDto(OAuth2Connection entity){
        this.id = entity.getId();
        this.accessToken = entity.getAccessToken();
        this.expires = entity.getExpires();
        this.scope = entity.getScope();
        this.refreshToken = entity.getRefreshToken();
        this.email = entity.getEmail();
        this.clientId = entity.getClientId();
    }

    /**
     * Builds a fresh entity through its builder from the current field values, id included, so the
     * result keeps the identity of the connection it was read from.
     */
    public OAuth2Connection toEntity(){
        return OAuth2Connection.builder()
                .id(id).accessToken(accessToken).expires(expires).refreshToken(refreshToken)
                .email(email).clientId(clientId).scope(scope)
                .build();
    }
}
