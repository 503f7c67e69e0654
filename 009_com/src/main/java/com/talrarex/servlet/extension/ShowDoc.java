/*
 * Forwards an invoice request to the document search action. It takes an invoice id from the
 * query, builds a Goto.do link that searches one fixed document set by its single index, and
 * dispatches the request there on the server side. The id comes from the ordinary "id" parameter
 * or, when that parameter is absent, from a query whose equals sign arrived percent-encoded.
 */
package com.talrarex.servlet.extension;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ShowDoc extends HttpServlet {

	private static Logger log = Logger.getLogger(ShowDoc.class);

	private static final String INVOICE_ID_PARAM = "id";
	private static final String EQUAL_REPLACE = "%3d";

	private static final String DOCUMENT_SET_NAME = "Dokumenty procesu faktur";
	private static final String[] INDICES = { "Id dokumentu" };

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String invoiceID = req.getParameter(INVOICE_ID_PARAM);
		if (invoiceID == null) {
			// getParameter finds nothing for a query like id%3d123, because no literal equals sign
			// separates the name from the value, so the raw query string is parsed instead.
			invoiceID = parseInvoiceId(req);
		}

		String url = getDocURL(invoiceID);
		log.debug("invoiceID: " + invoiceID + ", url: " + url);
		RequestDispatcher rd = req.getRequestDispatcher(url);
		rd.forward(req, resp);
	}

	private String parseInvoiceId(HttpServletRequest req) throws UnsupportedEncodingException {
		String invoiceId;
		String parametersData = req.getQueryString();
		log.debug("parametersData: " + parametersData);
		if (parametersData == null) {
			return null;
		}

		// Example: "id%3d123" splits into ["id", "123"]. "id%3D123" stays in one piece here, so
		// the uppercase pattern is tried next. A query with other parameters or a second encoded
		// equals sign gives a length other than 2, and null is returned.
		String[] data = parametersData.split(EQUAL_REPLACE);
		if (data.length == 1) { // try the uppercase form
			data = parametersData.split(EQUAL_REPLACE.toUpperCase());
		}
		if (data.length == 2) {
			String paramId = data[0];
			if (paramId.equals(INVOICE_ID_PARAM)) {
				invoiceId = URLDecoder.decode(data[1], "UTF-8");
				log.debug("paramId: " + paramId + "," + "invoiceId: "
						+ invoiceId);
				return invoiceId;
			}
		}
		return null;
	}

	private static String getDocURL(String invId) {
		// Spaces in the fixed set name and index name become %20. The id goes through URLEncoder,
		// which turns spaces into + and escapes other reserved characters.
		return "Goto.do?search=link&name="
				+ convertSpaceToLinkSpace(DOCUMENT_SET_NAME) + "&indices["
				+ convertSpaceToLinkSpace(INDICES[0]) + "]=" + encodeParam(invId);
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String convertSpaceToLinkSpace(String text) {
		return text.replaceAll(" ", "%20");
	}

}
