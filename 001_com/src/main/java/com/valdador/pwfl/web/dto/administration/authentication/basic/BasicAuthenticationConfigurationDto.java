/*
 * Carries a basic username/password configuration between the web layer and its entity, in both
 * directions. The entity constructor copies each field and fills password with the decrypted
 * value. toEntity builds a new entity from the current fields, so after a round trip that same
 * value goes back through the builder's encryptedPassword.
 */
package com.valdador.pwfl.web.dto.administration.authentication.basic;

import com.valdador.pwfl.administration.authentication.basic.BasicAuthenticationConfiguration;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BasicAuthenticationConfigurationDto {
    private String id;
    private String name;
    private String username;
    private String password;

    public BasicAuthenticationConfigurationDto(BasicAuthenticationConfiguration configuration) {
        this.id = configuration.getId();
        this.name = configuration.getName();
        this.username = configuration.getUsername();
        // Takes the decrypted form rather than the stored one.
        this.password = configuration.getDecryptedPassword();
    }

    public BasicAuthenticationConfiguration toEntity(){
        return BasicAuthenticationConfiguration.builder()
                .id(this.id)
                .name(this.name)
                .username(this.username)
                .encryptedPassword(this.password)
                .build();
    }
}
