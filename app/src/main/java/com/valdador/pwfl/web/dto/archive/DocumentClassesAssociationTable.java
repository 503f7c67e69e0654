package com.valdador.pwfl.web.dto.archive;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One association of a document class with another, as the class's associations are listed.
 */
@Getter
@AllArgsConstructor
public class DocumentClassesAssociationTable {

	private Long id;
	private String parentClassName;
	private String childClassName;
}
