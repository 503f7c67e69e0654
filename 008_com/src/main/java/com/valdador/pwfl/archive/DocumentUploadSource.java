/*
 * Upload origins, each carrying a suffix string exposed through the Lombok-generated
 * getRightSuffix.
 */
package com.valdador.pwfl.archive;

import lombok.Getter;

@Getter
public enum DocumentUploadSource {
	ALL(""),
	PROCESS(".process"),
	ARCHIVE(".archive");
	
	private String rightSuffix;
	
	private DocumentUploadSource(String sufix) {
		this.rightSuffix = sufix;
	}
	
}
