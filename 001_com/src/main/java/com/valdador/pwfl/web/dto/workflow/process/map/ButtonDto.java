/*
 * Mutable data holder for a button's action name, display name and transition id, with
 * Lombok-generated constructors, accessors and builder.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
@Builder
public class ButtonDto {

	private String actionName;
	private String buttonName;
	private String transitionId;

}
