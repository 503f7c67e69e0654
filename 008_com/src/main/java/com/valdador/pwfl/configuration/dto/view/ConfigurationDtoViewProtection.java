/*
 * Holds one sharing entry of a view: the user or group id, a string flag telling whether it is a
 * group, and the permission level.
 */
package com.valdador.pwfl.configuration.dto.view;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationDtoViewProtection extends ConfigurationDtoConfigObject {

	private String shareUserId;
	private String isGroup;
	private String permissionLevel;
}
