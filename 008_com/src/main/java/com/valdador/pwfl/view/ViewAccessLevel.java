/*
 * Two-valued access level for a view: PRIVATE or PUBLIC.
 */
package com.valdador.pwfl.view;

public enum ViewAccessLevel {

	PRIVATE, 
	PUBLIC;
	
}
