/*
 * Declares creation of substitutions, either from a ready Substitution or from user names, a
 * description, a role and a start and end time.
 */
package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.substitution.Substitution;

import org.joda.time.LocalDateTime;

public interface SubstitutionCreator extends ResourceManager {

	Substitution createSubstitution(Substitution substitute);

	Substitution createSubstitution(String userName,
			String substituteUserName, String description, Role role,
			LocalDateTime startDate, LocalDateTime endDate);
}
