package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.archive.DocumentDetachProtectionTypes;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;

/**
 * What a user or group may do with the documents of a class: its rights in the rights tree, the
 * logical connection of its conditions and the conditions.
 */
@Data
public class DocumentClassRightInfo {

	private String resourceName;
	private boolean group;
	private DocumentClassRightType rightLevel;
	private boolean canAddDocumentInArchive;
	private boolean canAddDocumentInProcess;
	private boolean canPrint;
	private boolean canShowAllDocuments;
	private boolean canShowByLink;
	private DocumentDetachProtectionTypes documentDetachType = DocumentDetachProtectionTypes.DEFAULT;
	private String logicalConnection;
	private List<Condition> conditions = new ArrayList<>();

	/** A stored condition: its id, type and its text over the class's index columns. */
	@Getter
	@AllArgsConstructor
	public static class Condition {

		private Long id;
		private String type;
		private String condition;
	}
}
