/*
 * Carries a Microsoft Graph API authentication setup between the entity and the web layer. The
 * entity constructor copies every shown field, taking the client secret in its decrypted form.
 * toEntity rebuilds an entity from the same fields. The nested builder class is named Builder.
 */
package com.valdador.pwfl.web.dto.administration.authentication.microsoftGraphApi;

import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthentication;
import com.valdador.pwfl.administration.authentication.microsoftGraphApi.MicrosoftGraphApiAuthenticationMethod;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder(builderClassName = "Builder")
@AllArgsConstructor
@NoArgsConstructor
public class MicrosoftGraphApiAuthenticationDto {

    /**
     * The argument must not be null. clientSecret receives the decrypted secret, so this object
     * holds it as plain text.
     */
    public MicrosoftGraphApiAuthenticationDto(MicrosoftGraphApiAuthentication authentication) {
        this.id = authentication.getId();
        this.name = authentication.getName();
        this.authenticationMethod = authentication.getAuthenticationMethod();
        this.userId = authentication.getUserId();
        this.clientId = authentication.getClientId();
        this.tenantId = authentication.getTenantId();
        this.clientSecret = authentication.getDecryptedClientSecret();
        this.defaultConfiguration = authentication.getDefaultConfiguration();
        this.active = authentication.isActive();
        this.scope = authentication.getScope();
    }

    /**
     * The clientSecret field, filled with the decrypted value by the entity constructor, is handed
     * to the builder's encryptedClientSecret slot.
     */
    public MicrosoftGraphApiAuthentication toEntity() {
        return MicrosoftGraphApiAuthentication.builder()
                .id(this.id)
                .name(this.name)
                .authenticationMethod(this.authenticationMethod)
                .userId(this.userId)
                .clientId(this.clientId)
                .tenantId(this.tenantId)
                .encryptedClientSecret(clientSecret)
                .defaultConfiguration(defaultConfiguration)
                .active(active)
                .scope(this.scope)
                .build();
    }

    private String id;
    private String name;
    private MicrosoftGraphApiAuthenticationMethod authenticationMethod;
    private String userId;
    private String clientId;
    private String tenantId;
    private String clientSecret;
    /**
     * This is a boxed Boolean, so it stays null when unset, unlike the primitive flag in the
     * OneDrive DTOs.
     */
    private Boolean defaultConfiguration;
    /**
     * The initializer applies through the no-argument constructor. Through the Lombok builder the
     * primitive still defaults to false.
     */
    private boolean active = false;
    private String scope;

}
