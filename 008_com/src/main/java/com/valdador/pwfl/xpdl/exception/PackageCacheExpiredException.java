/*
 * Unchecked exception whose message is composed from the stored UUID and process id on each read.
 */
package com.valdador.pwfl.xpdl.exception;

import java.util.UUID;

public class PackageCacheExpiredException extends RuntimeException {
	
	private UUID uuid;
	
	private String processDefId;

	public PackageCacheExpiredException(UUID uuid, String processDefId) {
		this.uuid = uuid;
		this.processDefId = processDefId;
	}
	
	@Override
	public String getMessage() {
		// A null uuid throws NullPointerException here; a null processDefId just prints as null.
		return "Temporary package expired to save server memory for UUID [" + uuid.toString() + "] and process [" + processDefId + "]. Load form again.";
	}
	
}
