package com.valdador.pwfl.util;

import com.valdador.pwfl.archive.DocumentClassActionService;

/**
 * Static access to core services for code that Spring does not manage.
 */
public final class CoreServiceFactory {

	private CoreServiceFactory() {
	}

	public static DocumentClassActionService getDocumentClassActionService() {
		return SpringContext.getBean(DocumentClassActionService.class);
	}

}
