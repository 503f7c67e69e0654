package com.valdador.pwfl.workflow.support;

import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * A Word document (docx) as it is handed out: its document's index values as its custom
 * properties, which the document's fields can show. Other files are handed out as they are.
 */
public final class MSWordFileCustomProperties {

	private MSWordFileCustomProperties() {
	}

	public static InputStream addProperties(InputStream content, WfFile file) throws IOException {
		if (!"docx".equalsIgnoreCase(FilenameUtils.getExtension(file.getFileName()))) {
			return content;
		}
		WfDocument document = ServiceFactory.getDocumentService().getDocument(file.getId());
		try (XWPFDocument word = new XWPFDocument(content)) {
			POIXMLProperties.CustomProperties properties = word.getProperties().getCustomProperties();
			for (IndexInfo index : document.getIndexes()) {
				if (index.getValue() != null && !properties.contains(index.getName())) {
					properties.addProperty(index.getName(), index.getValue().toString());
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			word.write(out);
			return new ByteArrayInputStream(out.toByteArray());
		}
	}
}
