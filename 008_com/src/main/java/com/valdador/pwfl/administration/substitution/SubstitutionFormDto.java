/*
 * Carries the raw filter values of the substitution search form as strings, using usernames and
 * ids rather than entities; the two Boolean flags may be null when unset.
 */
package com.valdador.pwfl.administration.substitution;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SubstitutionFormDto {

	private String processDefId;
	private String roleId;
	private String substitutedUsername;
    private String substituteUsername;
    private String startDate;
    private String finishDate;
    private Boolean onlyActive;
    private Boolean isSearch;

}
