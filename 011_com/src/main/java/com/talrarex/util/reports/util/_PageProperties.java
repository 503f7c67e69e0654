/*
 * Reads paging, export and extra-sort settings from a request once, at construction, and exposes
 * them through getters. Parameter names are encoded by displaytag's ParamEncoder for the table id
 * "task". An export request turns paging off, with size, number and offset all 0; otherwise the
 * page size comes from the user's stored setting and the offset from the page number. Missing or
 * unparsable values fall back to 0 for the page and -1 for the extra sort.
 */
package com.talrarex.util.reports.util;

import com.talrarex.database.DBManagement;
import com.talrarex.util.UsersManagement;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.displaytag.util.ParamEncoder;

public class _PageProperties implements PageProperties {
	private static final String PARAMETER_PAGE = "p";

	private String exportType;
	private String sourceType;
	private int offset;
	private int pageNo;
	private int pageSize;
	private int addOrderType;
	private int addOrderColNr;
	private static int defaultPageSize = 20;
	@SuppressWarnings("unused")
	private static DBManagement dbm = new DBManagement();
	private static Logger log =  Logger.getLogger(_PageProperties.class);

	public _PageProperties(HttpServletRequest request, String userName) {
		exportType = exportType(request);
		sourceType = request.getParameter("source");
		if (exportType != null) {
			pageSize = 0;
			pageNo = 0;
			offset = 0;				
			log.info("Export type: " + exportType);
		}
		else {
			pageSize = numberOfRecordsPerPage(userName, defaultPageSize);
			pageNo = pageNumber(request);
			offset = pageOffset(pageNo, pageSize);
			log.info("Page size: " + Integer.toString(pageSize) + ", page no: " + Integer.toString(pageNo) + ", offset: " + Integer.toString(offset));
		}
		int[] orderParams = additionalOrderParams(request);
		if (orderParams != null) {
			addOrderType = orderParams[0];
			addOrderColNr = orderParams[1];
			log.info("Additional sort type: " + Integer.toString(addOrderType) + ", column name: " + addOrderColNr);
		}
		else {
			// -1 in both fields means no extra sort.
			addOrderType = -1;
			addOrderColNr = -1;
			log.info("No additional sort defined.");
		}
	}

	public String exportType() {
		return exportType;
	}

	public int offset() {
		return offset;
	}
	
	public int pageNo() {
		return pageNo;
	}
	
	public int pageSize() {
		return pageSize;
	}
	
	public int addOrderType() {
		return addOrderType;
	}
	
	public int addOrderColNr() {
		return addOrderColNr;
	}
	
	private int numberOfRecordsPerPage(String userName, int defaultPageSize) {
		return UsersManagement.getUserDefinedPageSize(userName);
	}

	/**
	 * Missing, non-numeric or negative values all yield 0; a null parameter makes parseInt throw
	 * and lands in the same fallback.
	 */
	private int pageNumber(HttpServletRequest request) {
		try {
			String pageNr = new ParamEncoder("task").encodeParameterName(PARAMETER_PAGE);
			String sVal = request.getParameter(pageNr);
			int i = Integer.parseInt(sVal);
			if (i < 0)
				throw new Exception("Page number must have positive value.");
			return i;
		}
		catch (Exception e) {
			log.info("Undefined page number. Automatically set to 0.");
			return 0;
		}
	}

	/**
	 * Page numbers start at 1: page 3 of size 20 gives offset 40, and pages 0 and 1 both give 0.
	 */
	private int pageOffset(int iPageNr, int iPageSize) {
		return Math.max((iPageNr-1) * iPageSize, 0);
	}

	private String exportType(HttpServletRequest request) {
		try {
			String exportType = new ParamEncoder("task").encodeParameterName("e");
			return request.getParameter(exportType);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns {order type, column index} only when both parameters parse. With no "o" parameter it
	 * returns null without logging, while a missing or bad "s" value is logged and also returns
	 * null.
	 */
	private int[] additionalOrderParams(HttpServletRequest request) {
		try {
			String sOrder = new ParamEncoder("task").encodeParameterName("o");
			String sSortColumnNr = new ParamEncoder("task").encodeParameterName("s");
			String sOrderVal = request.getParameter(sOrder);
			String sSortColumnNrVal = request.getParameter(sSortColumnNr);
			if (sOrderVal == null)
				return null;
			else {
				int[] params = new int[2];
				params[0] = Integer.parseInt(sOrderVal);
				params[1] = Integer.parseInt(sSortColumnNrVal);
				return params;
			}
		}
		catch (Exception e) {
			log.info("No additional sorting has been defined.", e);
			return null;
		}
	}

	@Override
	public String sourceType() {
		return sourceType;
	}
}
