package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.archive.DocumentDetachProtectionTypes;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A user's or group's right to a document class as the API adds or changes it.
 */
@Data
public class UpsertDocumentClassRightDto {

	private String resourceName;
	private boolean group;
	private boolean canAddDocumentInArchive;
	private boolean canAddDocumentInProcess;
	private boolean canPrint;
	private boolean canShowAllDocuments;
	private boolean canShowByLink;
	private DocumentClassRightType rightLevel;
	private DocumentDetachProtectionTypes documentDetachType;
	private String logicalConnection;
	private List<CreateDocumentRightConditionDto> conditions = new ArrayList<>();
}
