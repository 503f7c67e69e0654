/*
 * Mutable carrier for one audit record, with Lombok-generated accessors and constructors; its
 * detail rows sit in auditDetails.
 */
package com.valdador.pwfl.audit.dto;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AuditDto {
	
	private String type;
	private String translatedName;
	private Date started;
	private Date stopped;
	private String userName;
	private String thread;
	private Long duration;
	/**
	 * Boxed, so success may be null as well as true or false.
	 */
	private Boolean success;
	private String ipAddress;
	private List<AuditDetailDto> auditDetails;

}
