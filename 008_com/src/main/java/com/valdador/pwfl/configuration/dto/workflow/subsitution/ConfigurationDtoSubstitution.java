/*
 * Holds one substitution entry for configuration transfer: a process definition id, a role, who is
 * substituted and by whom, and start and finish dates kept as plain strings.
 */
package com.valdador.pwfl.configuration.dto.workflow.subsitution;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.structure.ConfigurationDtoRole;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class ConfigurationDtoSubstitution extends ConfigurationDtoConfigObject {

	private String processDefId;
	
	private ConfigurationDtoRole role;
	
	private String substituted;
	
	private String substitute;
	
	private String startDate;
	
	private String finishDate;

	@Override
	public String toString() {
		// For example "[p1] a is substituted by b [s - f]"; null fields print as "null" and the
		// role is left out.
		return String.format("[%s] %s is substituted by %s [%s - %s]", processDefId, substituted, substitute, startDate, finishDate);
	}
}
