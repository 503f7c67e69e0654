package com.valdador.pwfl.web.dto.authentication;

import com.valdador.pwfl.administration.user.Domain;

import lombok.Getter;
import lombok.Setter;

/**
 * A domain a user may log in to: the program's own users (no id) or an LDAP domain.
 */
@Getter
@Setter
public class DomainDto {

    private Long id;
    private String name;

    public DomainDto(String name) {
        this.name = name;
    }

    public DomainDto(Domain domain) {
        this.id = domain.getId();
        this.name = domain.getDomainName();
    }
}
