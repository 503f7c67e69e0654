/*
 * Writes DownloadResource answers and refuses to read them, since canRead is always false. Before
 * the body, the headers get a content type resolved from the file name, a Content-Disposition
 * built from that name, and a length when the size is known. The resource's stream is then copied
 * to the response as it is.
 */
package com.valdador.pwfl.web.support.io;

import com.talrarex.util.HttpHeaders;
import com.talrarex.util.MimeTypeResolver;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.StreamUtils;

/**
 * Writes a DownloadResource that a controller answers with: the file's content, typed by its name,
 * as an attachment under that name.
 */
public class DownloadResourceHttpMessageConverter extends AbstractHttpMessageConverter<DownloadResource> {

	public DownloadResourceHttpMessageConverter() {
		// MediaType.ALL lets the converter take part whatever type the request accepts.
		super(MediaType.ALL);
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		return DownloadResource.class.isAssignableFrom(clazz);
	}

	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		return false;
	}

	@Override
	protected DownloadResource readInternal(Class<? extends DownloadResource> clazz, HttpInputMessage inputMessage) {
		throw new HttpMessageNotReadableException("A download is not read", inputMessage);
	}

	@Override
	protected void addDefaultHeaders(org.springframework.http.HttpHeaders headers, DownloadResource resource, MediaType contentType)
			throws IOException {
		headers.setContentType(MediaType.parseMediaType(MimeTypeResolver.resolve(resource.getFileName())));
		headers.set(org.springframework.http.HttpHeaders.CONTENT_DISPOSITION, HttpHeaders.getContentDisposition(resource.getFileName(), false));
		// Called last because the base class only fills a content type not already set, so the
		// name-based type stays; the base class also adds Content-Length from getContentLength.
		super.addDefaultHeaders(headers, resource, contentType);
	}

	@Override
	protected Long getContentLength(DownloadResource resource, MediaType contentType) {
		// A negative size means unknown, and null leaves Content-Length out.
		return resource.getSize() >= 0 ? resource.getSize() : null;
	}

	@Override
	protected void writeInternal(DownloadResource resource, HttpOutputMessage outputMessage) throws IOException {
		// Closes the resource's stream after copying; the response body is left open for Spring.
		try (InputStream in = resource.getInputStream()) {
			StreamUtils.copy(in, outputMessage.getBody());
		}
	}

}
