package com.talrarex.servlet.extension;

import java.io.IOException;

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
			invoiceID = parseInvoiceId(req);
		}

		String url = getDocURL(invoiceID);
		log.debug("invoiceID: " + invoiceID + ", url: " + url);
		RequestDispatcher rd = req.getRequestDispatcher(url);
		rd.forward(req, resp);
	}

	private String parseInvoiceId(HttpServletRequest req) {
		String invoiceId;
		String parametersData = req.getQueryString();
		log.debug("parametersData: " + parametersData);

		String[] data = parametersData.split(EQUAL_REPLACE);
		if (data.length == 1) { // try the uppercase form
			data = parametersData.split(EQUAL_REPLACE.toUpperCase());
		}
		if (data.length == 2) {
			String paramId = data[0];
			if (paramId.equals(INVOICE_ID_PARAM)) {
				invoiceId = data[1];
				log.debug("paramId: " + paramId + "," + "invoiceId: "
						+ invoiceId);
				return invoiceId;
			}
		}
		return null;
	}

	private static String getDocURL(String invId) {
		String url = "Goto.do?search=link&name="
				+ convertSpaceToLinkSpace(DOCUMENT_SET_NAME) + "&indices["
				+ convertSpaceToLinkSpace(INDICES[0]) + "]=" + invId;
		return url;
	}

	private static String convertSpaceToLinkSpace(String text) {
		return text.replaceAll(" ", "%20");
	}

}
