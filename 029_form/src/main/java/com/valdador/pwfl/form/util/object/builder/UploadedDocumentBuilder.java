/*
 * Declares turning uploaded multipart files into UploadedDocument objects. Only the single-file
 * form may throw IOException.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.UploadedDocument;

import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface UploadedDocumentBuilder {
	
	UploadedDocument build(MultipartFile multipartFile) throws IOException;

	List<UploadedDocument> build(List<MultipartFile> files);

}
