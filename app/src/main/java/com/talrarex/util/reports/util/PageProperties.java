package com.talrarex.util.reports.util;

/**
 * The page of a report's result a request asks for: its export type (none for a page), the page's
 * number, size and offset, an additional sorting (its type and column), and the source of the request.
 */
public interface PageProperties {

	String exportType();

	int offset();

	int pageNo();

	int pageSize();

	int addOrderType();

	int addOrderColNr();

	String sourceType();
}
