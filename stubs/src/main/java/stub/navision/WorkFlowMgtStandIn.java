package stub.navision;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for Navision's WorkFlowMgt code unit web service (SOAP 1.1), which can't be had here,
 * on localhost at any path (a company's address names it). A call without credentials is asked for
 * them (HTTP Basic), an empty user refused. It answers each call from what the call carries:
 * ImportWorkFlowDoc takes each purchase header with a vendor whose lines' amounts add up to its
 * expected net value and answers "100;" with the register number it gives it, else "200;" with the
 * reason, which GetWorkFlowDocLastError then tells for that workflow id; AddLinkToWorkFlowDoc keeps
 * the link of an imported document (1, else 0); CheckWorkFlowDocStatus answers "1;" with the
 * register number of an imported document, else "0"; CheckWorkFlowDimCombination answers "0"
 * unless the two dimension values were blocked (blockCombination, as the ERP's administrator
 * does). Start: java stub.navision.WorkFlowMgtStandIn [port] (default 7047).
 */
public final class WorkFlowMgtStandIn {

	private static final String NAMESPACE = "urn:microsoft-dynamics-schemas/codeunit/WorkFlowMgt";

	private final HttpServer server;
	private final AtomicInteger registerNumbers = new AtomicInteger();
	private final Map<String, String> registered = new ConcurrentHashMap<>();
	private final Map<String, String> links = new ConcurrentHashMap<>();
	private final Map<String, String> lastErrors = new ConcurrentHashMap<>();
	private final Set<String> blocked = ConcurrentHashMap.newKeySet();

	private WorkFlowMgtStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 7047);
	}

	public static WorkFlowMgtStandIn start(int port) throws IOException {
		return new WorkFlowMgtStandIn(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The link AddLinkToWorkFlowDoc kept for a document, or null. */
	public String getLink(String workflowId) {
		return links.get(workflowId);
	}

	public void blockCombination(String dim1, String dim1Value, String dim2, String dim2Value) {
		blocked.add(dim1 + "=" + dim1Value + "|" + dim2 + "=" + dim2Value);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// Only the user name is read and the password is never checked, so any non-empty user
			// gets in, unlike a real Navision server, which checks the credentials it is given.
			String user = authorization == null || !authorization.startsWith("Basic ") ? ""
					: new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0];
			if (user.isEmpty()) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Navision\"");
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			Element call;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
				Node body = request.getElementsByTagNameNS("*", "Body").item(0);
				call = firstElement(body);
			} catch (Exception e) {
				send(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + e.getMessage()
						+ "</faultstring></soap:Fault>");
				return;
			}
			String operation = call.getLocalName();
			String value;
			switch (operation) {
			case "ImportWorkFlowDoc":
				value = importDoc(call);
				break;
			case "AddLinkToWorkFlowDoc":
				String linked = text(call, "eODNo");
				value = registered.containsKey(linked) ? "1" : "0";
				if ("1".equals(value)) {
					links.put(linked, text(call, "linkURL"));
				}
				break;
			case "CheckWorkFlowDocStatus":
				String registerNo = registered.get(text(call, "eODNo"));
				value = registerNo == null ? "0" : "1;" + registerNo;
				break;
			case "GetWorkFlowDocLastError":
				value = lastErrors.getOrDefault(text(call, "eODNo"), "");
				break;
			case "CheckWorkFlowDimCombination":
				String combination = text(call, "dim1") + "=" + text(call, "dim1Value") + "|" + text(call, "dim2") + "="
						+ text(call, "dim2Value");
				value = blocked.contains(combination) ? "1;" + combination : "0";
				break;
			default:
				send(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>No operation " + operation
						+ "</faultstring></soap:Fault>");
				return;
			}
			send(exchange, 200, "<" + operation + "_Result xmlns=\"" + NAMESPACE + "\"><return_value>"
					+ StringEscapeUtils.escapeXml10(value) + "</return_value></" + operation + "_Result>");
		}
	}

	private String importDoc(Element call) {
		StringBuilder answer = new StringBuilder();
		NodeList headers = call.getElementsByTagNameNS("*", "PurchaseHeader");
		for (int i = 0; i < headers.getLength(); i++) {
			Element header = (Element) headers.item(i);
			String workflowId = text(header, "WorkFlow_ID");
			String error = null;
			if (text(header, "Buy_From_Vendor").isEmpty()) {
				error = "No vendor";
			} else {
				BigDecimal sum = BigDecimal.ZERO;
				NodeList lines = header.getElementsByTagNameNS("*", "PurchaseLine");
				for (int j = 0; j < lines.getLength() && error == null; j++) {
					try {
						sum = sum.add(new BigDecimal(text((Element) lines.item(j), "Amount")));
					} catch (NumberFormatException e) {
						error = "Line " + (j + 1) + ": amount is not a number";
					}
				}
				String expected = text(header, "Expected_Net_Value");
				if (error == null && lines.getLength() > 0 && !expected.isEmpty()
						&& sum.compareTo(new BigDecimal(expected)) != 0) {
					error = "The lines' amounts " + sum.toPlainString() + " differ from the net value " + expected;
				}
			}
			if (error != null) {
				lastErrors.put(workflowId, error);
				return "200;" + error;
			}
			String registerNo = registered.computeIfAbsent(workflowId, id -> "REJ/" + registerNumbers.incrementAndGet());
			lastErrors.remove(workflowId);
			answer.append(answer.length() == 0 ? "100;" : ";").append(registerNo);
		}
		return answer.toString();
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("Empty SOAP body");
	}

	private static String text(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
