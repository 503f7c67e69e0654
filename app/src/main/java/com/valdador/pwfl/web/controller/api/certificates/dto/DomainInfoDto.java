package com.valdador.pwfl.web.controller.api.certificates.dto;

/**
 * A domain (LDAP server) by its id and name.
 */
public record DomainInfoDto(Long id, String domainName) {
}
