package com.talrarex.database.files;

import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.WfDocument;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A document found by an archive search, with the file id of the version found and the values of
 * its indexes.
 */
@Getter
public class ExtendedDocumentData extends WfDocument {

	private final long lFileId;
	private final List<IndexData> alIndecies = new ArrayList<>();

	public ExtendedDocumentData(long lFileId) {
		this.lFileId = lFileId;
	}

}
