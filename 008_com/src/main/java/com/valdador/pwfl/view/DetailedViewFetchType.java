/*
 * Filter for getAvailableViews: ALL plus seven private or public variants.
 */
package com.valdador.pwfl.view;

public enum DetailedViewFetchType {

	ALL, 
	PRIVATE,
	PRIVATE_NOT_SHARED,
	PRIVATE_SHARED_TO_EDIT,
	PRIVATE_SHARED_TO_READ,
	PUBLIC, 
	PUBLIC_SHARED_TO_EDIT, 
	PUBLIC_SHARED_TO_READ;
	
}
