/*
 * Slim view of a role holding only its database id, role id and role name, built from a Role
 * entity through fromEntity.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.structure.Role;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class MappingRoleDto {

	private Long id;
	private String roleId;
	private String roleName;

	public static MappingRoleDto fromEntity(Role role) {
		return MappingRoleDto.builder().id(role.getId()).roleId(role.getRoleId()).roleName(role.getRoleName()).build();
	}
}
