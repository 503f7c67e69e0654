/*
 * Converts archive documents into ArchiveDocumentDto maps. Both build overloads follow the same
 * order: set the numeric file id, then its encoded string form, then one map entry per index. The
 * entry is keyed by a prefixed index id. Only the source type differs, and with it the accessor
 * used for the file id and for the index list.
 */
package com.valdador.pwfl.form.dto.documents.builder;

import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.util.IndexData;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.form.dto.documents.ArchiveDocumentDto;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.FormUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

@Builder("archiveDocumentDtoBuilder")
public class ArchiveDocumentDtoBuilderImpl implements ArchiveDocumentDtoBuilder {

	@Override
	public ArchiveDocumentDto build(WfDocument wfDocument) {
		ArchiveDocumentDto dto = new ArchiveDocumentDto();
		// Fails with a NullPointerException if the document has no file.
		dto.setFileId(wfDocument.getFile().getId());
		dto.setEncodedFileId(buildEncodedFileId(wfDocument));
		dto.setIndexes(buildIndexes(wfDocument));
		return dto;
	}
	
	@Override
	public ArchiveDocumentDto build(ExtendedDocumentData wfDocument) {
		ArchiveDocumentDto dto = new ArchiveDocumentDto();
		long fileId = wfDocument.getLFileId();
		dto.setFileId(fileId);
		// The id goes through its decimal string, so 42 becomes the encoded form of "42", the same
		// as buildEncodedFileId produces.
		dto.setEncodedFileId(FormUtils.encodeBase64(String.valueOf(fileId)));
		dto.setIndexes(buildIndexes(wfDocument));
		return dto;
	}
	
	private String buildEncodedFileId(WfDocument wfDocument) {
		return FormUtils.encodeBase64(String.valueOf(wfDocument.getFile().getId()));
	}

	private Map<String, Object> buildIndexes(WfDocument wfDocument) {
		Map<String, Object> indexes = new HashMap<String, Object>();
		// A null or empty index list leaves the DTO with only its two file-id entries.
		if (CollectionUtils.isNotEmpty(wfDocument.getIndexes())) {
			for (IndexInfo indexInfo : wfDocument.getIndexes()) {
				String key = buildKey(indexInfo);
				// Two indexes with the same id share one key, so the later value in the list wins.
				indexes.put(key, indexInfo.getValue());
			}
		}
		return indexes;
	}

	private Map<String, Object> buildIndexes(ExtendedDocumentData wfDocument) {
		Map<String, Object> indexes = new HashMap<String, Object>();
		if (CollectionUtils.isNotEmpty(wfDocument.getAlIndecies())) {
			for (IndexData indexInfo : wfDocument.getAlIndecies()) {
				String key = buildKey(indexInfo);
				indexes.put(key, indexInfo.getValue());
			}
		}
		return indexes;
	}
	
	private String buildKey(IndexInfo indexInfo) {
		// The prefix is added to the unpadded id: id 7 gives "idx0007", id 123 gives "idx000123".
		// This keeps index keys apart from "fileId" and "encodedFileId".
		return "idx000" + String.valueOf(indexInfo.getId());
	}
	
	private String buildKey(IndexData indexInfo) {
		return "idx000" + String.valueOf(indexInfo.getId());
	}
}
