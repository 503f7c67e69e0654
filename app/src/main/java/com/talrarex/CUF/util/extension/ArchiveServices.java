package com.talrarex.CUF.util.extension;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds files to the archive's document classes.
 */
public final class ArchiveServices {

	private ArchiveServices() {
	}

	/**
	 * Adds the file to the document class of the given name. The index values come in the order
	 * of the class's indexes; newVersion "TRUE" (any case) saves the file as a new version of a
	 * document of the same name. Answers the new document's id as text.
	 */
	public static String AddFileToArchive(String docClassName, String[] indices, File file, String description,
			String newVersion, String userName) throws Exception {
		DocumentClass documentClass = ServiceFactory.getDocumentClassService().getDocumentClass(docClassName, "indexes");
		Map<Long, Object> indexes = new HashMap<Long, Object>();
		List<DocumentClassIndex> classIndexes = new ArrayList<DocumentClassIndex>(documentClass.getIndexes());
		classIndexes.sort(Comparator.comparing(DocumentClassIndex::getOrderId, Comparator.nullsLast(Comparator.naturalOrder())));
		for (int i = 0; i < indices.length && i < classIndexes.size(); i++) {
			indexes.put(classIndexes.get(i).getId(), indices[i]);
		}
		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(documentClass.getId());
		definition.setFileName(file.getName());
		definition.setDescription(description);
		definition.setUserName(userName);
		definition.setIndexes(indexes);
		definition.setSaveAsNewVersion("TRUE".equalsIgnoreCase(newVersion));
		try (InputStream content = new FileInputStream(file)) {
			definition.setInputStream(content);
			WfDocument document = ServiceFactory.getDocumentService().addDocument(definition);
			return String.valueOf(document.getId());
		}
	}
}
