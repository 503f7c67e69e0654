package com.valdador.pwfl.web.dto.administration.user;

import com.valdador.pwfl.web.dto.administration.GroupDto;
import com.valdador.pwfl.web.dto.administration.MappingRoleDto;
import com.valdador.pwfl.web.dto.administration.structure.organizationalUnit.OrganizationalUnitDto;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A user with what it is mapped to: its groups, its positions, their organizational units and
 * their roles.
 */
@Getter
@Builder
public class UserMappingDto {

	private Long id;
	private String userName;
	private String firstName;
	private String lastName;
	private List<GroupDto> groups;
	private List<PositionDto> positions;
	private List<OrganizationalUnitDto> organizationalUnits;
	private List<MappingRoleDto> roles;
}
