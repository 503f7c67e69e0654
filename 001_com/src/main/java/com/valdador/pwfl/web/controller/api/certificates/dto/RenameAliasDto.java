/*
 * Carries a UUID, a current alias and the new alias it should be renamed to.
 */
package com.valdador.pwfl.web.controller.api.certificates.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class RenameAliasDto {
	private UUID uuid;
	private String alias;
	private String newAlias;
}
