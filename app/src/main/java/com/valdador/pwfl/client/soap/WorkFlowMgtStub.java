/*
 * Builds SOAP 1.1 requests for the WorkFlowMgt service from Element trees, posts each one over
 * HttpURLConnection, and wraps the text of the answer's return_value in a typed Result. Request
 * classes are Element subclasses whose setters record child values in insertion order. write turns
 * them into XML recursively: nested Elements are written in place, arrays become repeated sibling
 * tags and null values are left out. Every operation goes through call, which returns the first
 * return_value or throws an IOException for an unparsable body, a SOAP fault or a missing value.
 */
package com.valdador.pwfl.client.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The client of Navision's WorkFlowMgt code unit web service (SOAP 1.1): each call posts its
 * request element in an envelope to the endpoint address and reads the return_value of the
 * answer; a SOAP fault or an HTTP error is thrown.
 */
public class WorkFlowMgtStub {

	/**
	 * Written as the default namespace of the outer request element, which its nested children
	 * inherit in XML. It is also joined with the operation name to form the SOAPAction header.
	 */
	public static final String NAMESPACE = "urn:microsoft-dynamics-schemas/codeunit/WorkFlowMgt";

	/**
	 * A new connection is opened to this URL for each call, so the stub keeps no connection state
	 * between calls.
	 */
	private final String endpoint;

	public WorkFlowMgtStub(String endpoint) {
		this.endpoint = endpoint;
	}

	public ImportWorkFlowDoc_Result importWorkFlowDoc(ImportWorkFlowDoc request) throws IOException {
		return new ImportWorkFlowDoc_Result(call(request));
	}

	public AddLinkToWorkFlowDoc_Result addLinkToWorkFlowDoc(AddLinkToWorkFlowDoc request) throws IOException {
		return new AddLinkToWorkFlowDoc_Result(call(request));
	}

	public CheckWorkFlowDocStatus_Result checkWorkFlowDocStatus(CheckWorkFlowDocStatus request) throws IOException {
		return new CheckWorkFlowDocStatus_Result(call(request));
	}

	public GetWorkFlowDocLastError_Result getWorkFlowDocLastError(GetWorkFlowDocLastError request) throws IOException {
		return new GetWorkFlowDocLastError_Result(call(request));
	}

	public CheckWorkFlowDimCombination_Result checkWorkFlowDimCombination(CheckWorkFlowDimCombination request)
			throws IOException {
		return new CheckWorkFlowDimCombination_Result(call(request));
	}

	private String call(Element request) throws IOException {
		// The envelope is built as text, so its content is only as well formed as the escaping
		// that write applies to values.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		// Only the outermost element gets the xmlns attribute; write passes an empty string to
		// every child element.
		request.write(xml, " xmlns=\"" + NAMESPACE + "\"");
		xml.append("</soap:Body></soap:Envelope>");
		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		// The header value is the quoted form of NAMESPACE, a colon and the operation name, for
		// example NAMESPACE:ImportWorkFlowDoc in quotes.
		connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + ":" + request.name + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the answer. From status 400 on, the body
		// comes from the error stream; that stream may be null, and it is then read as an empty
		// answer, which fails to parse.
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		byte[] answer = in == null ? new byte[0] : IOUtils.toByteArray(in);
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness lets the getElementsByTagNameNS wildcard find return_value in
			// whatever namespace the answer uses.
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
		} catch (Exception e) {
			throw new IOException("WorkFlowMgt " + request.name + ": HTTP " + status + ", no SOAP answer", e);
		}
		// The fault's text is thrown even when the HTTP status is 500, before the status is
		// checked.
		NodeList fault = document.getElementsByTagName("faultstring");
		if (fault.getLength() > 0) {
			throw new IOException(fault.item(0).getTextContent());
		}
		NodeList value = document.getElementsByTagNameNS("*", "return_value");
		// A body that parses but has no return_value, or any status from 400 on without a fault,
		// ends up here.
		if (status >= 400 || value.getLength() == 0) {
			throw new IOException("WorkFlowMgt " + request.name + ": HTTP " + status + ", no return_value");
		}
		// Only the first return_value is used, and its text includes the text of any child nodes.
		return value.item(0).getTextContent();
	}

	/** An element of a request: its children in the order they were set. */
	public static class Element {

		/**
		 * The tag name written for this element, which call also uses as the operation name in the
		 * SOAPAction header.
		 */
		private final String name;
		/**
		 * A LinkedHashMap keeps the order in which each child was first set, so the XML child
		 * order follows the order of setter calls. Setting a child again replaces its value but
		 * keeps its place.
		 */
		private final Map<String, Object> children = new LinkedHashMap<String, Object>();

		protected Element(String name) {
			this.name = name;
		}

		protected void set(String child, Object value) {
			children.put(child, value);
		}

		/**
		 * attributes is placed as is after the tag name, so a non-empty value must begin with a
		 * space.
		 */
		void write(StringBuilder xml, String attributes) {
			xml.append('<').append(name).append(attributes).append('>');
			for (Map.Entry<String, Object> child : children.entrySet()) {
				Object value = child.getValue();
				// An array becomes one tag per item under the same name, and a single value is
				// treated as an array of one. An Element item writes its own name, not the child
				// key: two headers passed to setPurchaseHeader give two PurchaseHeader tags.
				Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
				for (Object one : values) {
					if (one instanceof Element) {
						((Element) one).write(xml, "");
					} else if (one != null) {
						// The value's toString is escaped for XML 1.0, so an int Line_No of 3 is
						// written as <Line_No>3</Line_No>.
						xml.append('<').append(child.getKey()).append('>').append(StringEscapeUtils.escapeXml10(one.toString()))
								.append("</").append(child.getKey()).append('>');
					}
				}
			}
			xml.append("</").append(name).append('>');
		}
	}

	public static class ImportWorkFlowDoc extends Element {
		public ImportWorkFlowDoc() {
			super("ImportWorkFlowDoc");
		}

		public void setWorkFlowDoc(RootWorkFlowDoc doc) {
			set("workFlowDoc", doc);
		}
	}

	public static class RootWorkFlowDoc extends Element {
		public RootWorkFlowDoc() {
			super("workFlowDoc");
		}

		/**
		 * Headers are written in the order of the array.
		 */
		public void setPurchaseHeader(PurchaseHeader[] headers) {
			set("PurchaseHeader", headers);
		}
	}

	public static class PurchaseHeader extends Element {
		public PurchaseHeader() {
			super("PurchaseHeader");
		}

		public void setBuy_From_Vendor(String value) {
			set("Buy_From_Vendor", value);
		}

		public void setCurrency_Code(String value) {
			set("Currency_Code", value);
		}

		public void setCurrency_Factor(String value) {
			set("Currency_Factor", value);
		}

		public void setDocument_Date(String value) {
			set("Document_Date", value);
		}

		public void setDocument_Receipt_Date(String value) {
			set("Document_Receipt_Date", value);
		}

		public void setDue_Date(String value) {
			set("Due_Date", value);
		}

		public void setSales_Date(String value) {
			set("Sales_Date", value);
		}

		public void setPayment_Method_Code(String value) {
			set("Payment_Method_Code", value);
		}

		public void setVendor_Cr_Memo_No(String value) {
			set("Vendor_Cr_Memo_No", value);
		}

		public void setVendor_Invoice_No(String value) {
			set("Vendor_Invoice_No", value);
		}

		public void setWorkFlow_Document_Type(String value) {
			set("WorkFlow_Document_Type", value);
		}

		public void setWorkFlow_ID(String value) {
			set("WorkFlow_ID", value);
		}

		public void setPost_VAT_LCY(String value) {
			set("Post_VAT_LCY", value);
		}

		public void setBarcode_ID(String value) {
			set("Barcode_ID", value);
		}

		public void setVendor_Bank_Account(String value) {
			set("Vendor_Bank_Account", value);
		}

		public void setExpected_Net_Value(String value) {
			set("Expected_Net_Value", value);
		}

		public void setExpected_Gross_Value(String value) {
			set("Expected_Gross_Value", value);
		}

		public void setNos_Template_Code(String value) {
			set("Nos_Template_Code", value);
		}

		public void setPosting_Description(Posting_Description[] descriptions) {
			set("Posting_Description", descriptions);
		}
	}

	public static class Posting_Description extends Element {

		private final List<PurchaseLine> lines = new ArrayList<PurchaseLine>();

		public Posting_Description() {
			super("Posting_Description");
		}

		/**
		 * Each add rebuilds the array from the whole list, so every line added so far is written,
		 * in the order it was added.
		 */
		public void addPurchaseLine(PurchaseLine line) {
			lines.add(line);
			set("PurchaseLine", lines.toArray());
		}
	}

	public static class PurchaseLine extends Element {
		public PurchaseLine() {
			super("PurchaseLine");
		}

		public void setLine_No(int value) {
			set("Line_No", value);
		}

		/**
		 * Each code in the array becomes its own ACTSEGMENT_Code tag; the other dimension setters
		 * below work the same way.
		 */
		public void setACTSEGMENT_Code(String[] value) {
			set("ACTSEGMENT_Code", value);
		}

		public void setCONTRACT_Code(String[] value) {
			set("CONTRACT_Code", value);
		}

		public void setCOSTCENTER_Code(String[] value) {
			set("COSTCENTER_Code", value);
		}

		public void setDEPARTMENT_Code(String[] value) {
			set("DEPARTMENT_Code", value);
		}

		public void setPROJECT_Code(String[] value) {
			set("PROJECT_Code", value);
		}

		public void setFLEETTYPE_Code(String[] value) {
			set("FLEETTYPE_Code", value);
		}

		public void setLOADTYPE_Code(String[] value) {
			set("LOADTYPE_Code", value);
		}

		public void setAmount(String value) {
			set("Amount", value);
		}

		public void setDescription(String value) {
			set("Description", value);
		}

		public void setPurchase_Type(String value) {
			set("Purchase_Type", value);
		}

		public void setPurchase_No(String value) {
			set("Purchase_No", value);
		}

		public void setQuantity(String value) {
			set("Quantity", value);
		}

		public void setDirect_Unit_Cost(String value) {
			set("Direct_Unit_Cost", value);
		}

		public void setDocument_No(String value) {
			set("Document_No", value);
		}
	}

	public static class AddLinkToWorkFlowDoc extends Element {
		public AddLinkToWorkFlowDoc() {
			super("AddLinkToWorkFlowDoc");
		}

		public void setEODNo(String value) {
			set("eODNo", value);
		}

		public void setLinkURL(String value) {
			set("linkURL", value);
		}
	}

	public static class CheckWorkFlowDocStatus extends Element {
		public CheckWorkFlowDocStatus() {
			super("CheckWorkFlowDocStatus");
		}

		public void setEODNo(String value) {
			set("eODNo", value);
		}
	}

	public static class GetWorkFlowDocLastError extends Element {
		public GetWorkFlowDocLastError() {
			super("GetWorkFlowDocLastError");
		}

		public void setEODNo(String value) {
			set("eODNo", value);
		}
	}

	public static class CheckWorkFlowDimCombination extends Element {
		public CheckWorkFlowDimCombination() {
			super("CheckWorkFlowDimCombination");
		}

		public void setDim1(String value) {
			set("dim1", value);
		}

		public void setDim1Value(String value) {
			set("dim1Value", value);
		}

		public void setDim2(String value) {
			set("dim2", value);
		}

		public void setDim2Value(String value) {
			set("dim2Value", value);
		}
	}

	/** An answer: the return_value the service sent. */
	public static class Result {

		private final String value;

		/**
		 * Package-private, so only code in this package builds results, from the text that call
		 * returns.
		 */
		Result(String value) {
			this.value = value;
		}

		String value() {
			return value;
		}
	}

	public static class ImportWorkFlowDoc_Result extends Result {
		ImportWorkFlowDoc_Result(String value) {
			super(value);
		}

		public String getReturn_value() {
			return value();
		}
	}

	public static class AddLinkToWorkFlowDoc_Result extends Result {
		AddLinkToWorkFlowDoc_Result(String value) {
			super(value);
		}

		public int getReturn_value() {
			// The text is trimmed before parsing. A non-numeric return_value throws
			// NumberFormatException when this getter is called, not during the call.
			return Integer.parseInt(value().trim());
		}
	}

	public static class CheckWorkFlowDocStatus_Result extends Result {
		CheckWorkFlowDocStatus_Result(String value) {
			super(value);
		}

		public String getReturn_value() {
			return value();
		}
	}

	public static class GetWorkFlowDocLastError_Result extends Result {
		GetWorkFlowDocLastError_Result(String value) {
			super(value);
		}

		public String getReturn_value() {
			return value();
		}
	}

	public static class CheckWorkFlowDimCombination_Result extends Result {
		CheckWorkFlowDimCombination_Result(String value) {
			super(value);
		}

		public String getReturn_value() {
			return value();
		}
	}
}
