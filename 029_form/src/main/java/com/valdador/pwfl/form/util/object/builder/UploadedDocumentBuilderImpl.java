/*
 * Turns uploaded multipart files into UploadedDocument objects that hold each file's original name
 * and an input stream. Files judged empty are dropped, and a file that fails with an I/O error is
 * logged and skipped without stopping the rest.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.UploadedDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.springframework.web.multipart.MultipartFile;

@Builder("uploadedDocumentBuilder")
public class UploadedDocumentBuilderImpl implements UploadedDocumentBuilder {

	public static final Logger log = Logger.getLogger(UploadedDocumentBuilderImpl.class);

	@Override
	public List<UploadedDocument> build(List<MultipartFile> files) {
		List<UploadedDocument> uploadedDocuments = new ArrayList<>();
		// A null or empty list yields an empty result, never null.
		if (CollectionUtils.isNotEmpty(files)) {
			for (MultipartFile file : files) {
				try {
					if (isFileNotEmpty(file)) {
						uploadedDocuments.add(build(file));
					}
				} catch (IOException ioException) {
					log.error(ioException.getMessage(), ioException);
				}
			}
		}
		return uploadedDocuments;
	}

	private boolean isFileNotEmpty(MultipartFile file) throws IOException {
		// This probe stream is closed here. build calls getInputStream again for the stream it
		// stores, and this class does not close that one.
		try (InputStream inputStream = file.getInputStream()) {
			return inputStream != null && inputStream.available() > 0;
		}
	}
	
	@Override
	public UploadedDocument build(MultipartFile file) throws IOException {
		UploadedDocument uploadedDocument = new UploadedDocument();
		uploadedDocument.setName(file.getOriginalFilename());
		uploadedDocument.setStream(file.getInputStream());
		return uploadedDocument;
	}
}
