/*
 * Maps a Role domain object into a transfer object with two factories: one copying raw
 * identifiers, one swapping package and process ids for values from PackageTranslationHelper.
 */
package com.valdador.pwfl.web.dto.administration;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;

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
public class RoleDto {
	
	private Long id;
	
	private String roleId;
	
	private String roleName;
	
	private String packageId;
	
	private String processDefId;
	
	/**
	 * Copies id, roleId, packageId and processDefId as stored; roleName is not set here.
	 */
	public static RoleDto fromDomain(Role domain) {
		return RoleDto.builder()
				.id(domain.getId())
				.packageId(domain.getPackageId())
				.processDefId(domain.getProcessDefId())
				.roleId(domain.getRoleId())
				.build();
	}
	
	/**
	 * Both helper calls take the raw package id, and getProcessName also takes the raw process
	 * definition id, so lookups run on stored values while the result holds the returned names.
	 */
	public static RoleDto translatedFromDomain(Role domain) {
		return builder()
				.id(domain.getId())
				.packageId(PackageTranslationHelper.getPackageName(domain.getPackageId()))
				.roleId(domain.getRoleId())
				.roleName(domain.getRoleName())
				.processDefId(PackageTranslationHelper.getProcessName(domain.getPackageId(), domain.getProcessDefId()))
				.build();
	}
}
