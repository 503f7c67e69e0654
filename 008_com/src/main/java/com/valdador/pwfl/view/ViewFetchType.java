/*
 * Filter for ViewService.getViews: PRIVATE, PUBLIC or ALL views.
 */
package com.valdador.pwfl.view;

public enum ViewFetchType {

	PRIVATE, 
	PUBLIC,
	ALL;
	
}
