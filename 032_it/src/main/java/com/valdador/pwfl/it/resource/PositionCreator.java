package com.valdador.pwfl.it.resource;

import com.valdador.pwfl.administration.structure.Position;

/**
 * The three-argument overload also adds the position to the unit with orgUnitCode.
 */
public interface PositionCreator extends ResourceManager {

	/**
	 * 
	 * Create and reserve position for current testCase.
	 * 
	 */
	Position createPosition(String code, String name);

	/**
	 * 
	 * Create and reserve position for current testCase, add it to division.
	 * 
	 */
	Position createPosition(String code, String name, String orgUnitCode);

}
