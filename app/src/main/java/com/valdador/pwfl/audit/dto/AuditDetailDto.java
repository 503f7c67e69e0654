package com.valdador.pwfl.audit.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One detail (parameter) of an audit entry: its name and value.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AuditDetailDto {

	private String name;
	private String value;
}
