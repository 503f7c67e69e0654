package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;

/**
 * The three-argument overload places the new unit under the unit with parentUnitCode.
 */
public interface OrgUnitCreator extends ResourceManager {

	/**
	 * 
	 * Create and reserve org unit for current testCase.
	 * 
	 */
	OrganizationalUnit createOrgUnit(String code, String name);

	/**
	 * 
	 * Create and reserve org unit for current testCase.
	 * 
	 */
	OrganizationalUnit createOrgUnit(String code, String name,
			String parentUnitCode);

}
