package com.valdador.pwfl.security;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The content types a browser may run script from, which are shown only in a sandbox.
 */
@Component
public class XSSContentTypeProvider {

	private static final List<String> XSS_PRONE_CONTENT_TYPES = List.of("text/html", "application/xhtml+xml",
			"image/svg+xml", "text/xml", "application/xml", "text/javascript", "application/javascript");

	public List<String> getXSSProneContentTypes() {
		return XSS_PRONE_CONTENT_TYPES;
	}

}
