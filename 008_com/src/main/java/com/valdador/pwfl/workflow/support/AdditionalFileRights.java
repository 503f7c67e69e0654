package com.valdador.pwfl.workflow.support;

/**
 * Implementations return whether the named permission holds for the given archive file.
 */
public interface AdditionalFileRights {

	/**
	 * Dodatkowo sprawdza uprawnienia do pliku.
	 */
	public boolean checkAdditionalRights(String archiveId, String fileId, String permissionName);
}
