package com.valdador.pwfl.administration.archive;

/** What a user may do with one document of a class, each level allowing the ones before it. */
public enum DocumentRightType {
	READ,
	MODIFY,
	DELETE
}
