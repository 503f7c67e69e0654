/*
 * Serves a SOAP document/literal service on localhost through the JDK HttpServer: a GET to any
 * path returns a WSDL built from OPERATIONS with that path as its address, and for any other
 * method the first element inside the XML Body names the operation. addAccount keys passwords by
 * username and company; a matching login stores the company as one session shared by all callers,
 * and logout clears it. Register additions need that session, a non-empty invoice number and
 * register name, at least one vDecreePositions entry, and kwotaNettoPos values summing by
 * compareTo to kwotaNetto, so 100.0 and 100.00 match. Accepted invoices collect in a thread-safe
 * list read by getRegister, while unparsable XML or an unknown operation gets HTTP 500 with a
 * soap:Client fault.
 */
package stub.optima;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.text.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the Optima accounting system's web service (SOAP, document/literal), which can't be
 * had here, on localhost at any path; "?wsdl" gives its WSDL. LoginToOptima opens the session of an
 * account the system's administrator made (addAccount) for its company, else answers why not;
 * LogoutFromOptima closes it; DodajPozycjeDoRejestruVAT takes the invoice (JSON) into the named VAT
 * register while a session is open, when it has an invoice number, lines, and its lines' net amounts
 * add up to its net amount, and answers "OK", else the reason. Start: java stub.optima.OptimaStandIn
 * [port] (default 8091).
 */
public final class OptimaStandIn {

	private static final String NAMESPACE = "urn:optima";
	private static final Map<String, String[]> OPERATIONS = Map.of("LoginToOptima",
			new String[] { "username", "password", "company" }, "LogoutFromOptima", new String[0], "DodajPozycjeDoRejestruVAT",
			new String[] { "invoice" });

	private final HttpServer server;
	private final Map<String, String> accounts = new ConcurrentHashMap<>();
	private final List<JsonNode> register = new CopyOnWriteArrayList<>();
	private volatile String session;

	private OptimaStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
	}

	public static OptimaStandIn start(int port) throws IOException {
		return new OptimaStandIn(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void addAccount(String username, String password, String company) {
		accounts.put(username + "\n" + company, password);
	}

	/** The invoices taken into the VAT registers, as they came. */
	public List<JsonNode> getRegister() {
		return register;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			if ("GET".equals(exchange.getRequestMethod())) {
				String address = "http://localhost:" + getPort() + exchange.getRequestURI().getPath();
				send(exchange, 200, wsdl(address));
				return;
			}
			Element call;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
				call = firstElement(request.getElementsByTagNameNS("*", "Body").item(0));
			} catch (Exception e) {
				send(exchange, 500, envelope(fault(e.getMessage())));
				return;
			}
			String operation = call.getLocalName();
			String value;
			switch (operation) {
			case "LoginToOptima":
				value = login(text(call, "username"), text(call, "password"), text(call, "company"));
				break;
			case "LogoutFromOptima":
				value = session == null ? "No session" : "OK";
				session = null;
				break;
			case "DodajPozycjeDoRejestruVAT":
				value = addToRegister(text(call, "invoice"));
				break;
			default:
				send(exchange, 500, envelope(fault("No operation " + operation)));
				return;
			}
			send(exchange, 200, envelope("<" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>"
					+ StringEscapeUtils.escapeXml10(value) + "</" + operation + "Result></" + operation + "Response>"));
		}
	}

	private String login(String username, String password, String company) {
		if (!password.equals(accounts.get(username + "\n" + company))) {
			return "Wrong user, password or company";
		}
		session = company;
		return "OK";
	}

	private String addToRegister(String json) {
		if (session == null) {
			return "Not logged in";
		}
		JsonNode invoice;
		try {
			invoice = new ObjectMapper().readTree(json);
		} catch (IOException e) {
			return "Not an invoice: " + e.getMessage();
		}
		if (invoice.path("numerFaktury").asText("").isEmpty() || invoice.path("nazwaRejestru").asText("").isEmpty()) {
			return "No invoice number or register";
		}
		JsonNode lines = invoice.path("vDecreePositions");
		if (lines.size() == 0) {
			return "No decree positions";
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonNode line : lines) {
			sum = sum.add(line.path("kwotaNettoPos").decimalValue());
		}
		BigDecimal net = invoice.path("kwotaNetto").decimalValue();
		if (sum.compareTo(net) != 0) {
			return "The positions' net amounts " + sum.toPlainString() + " differ from the invoice's " + net.toPlainString();
		}
		register.add(invoice);
		return "OK";
	}

	private static String wsdl(String address) {
		StringBuilder types = new StringBuilder();
		StringBuilder messages = new StringBuilder();
		StringBuilder portType = new StringBuilder();
		StringBuilder binding = new StringBuilder();
		OPERATIONS.forEach((operation, parameters) -> {
			types.append("<xsd:element name=\"").append(operation).append("\"><xsd:complexType><xsd:sequence>");
			for (String parameter : parameters) {
				types.append("<xsd:element name=\"").append(parameter).append("\" type=\"xsd:string\" nillable=\"true\"/>");
			}
			types.append("</xsd:sequence></xsd:complexType></xsd:element>");
			types.append("<xsd:element name=\"").append(operation).append("Response\"><xsd:complexType><xsd:sequence><xsd:element name=\"")
					.append(operation).append("Result\" type=\"xsd:string\" nillable=\"true\"/></xsd:sequence></xsd:complexType></xsd:element>");
			messages.append("<wsdl:message name=\"").append(operation).append("Request\"><wsdl:part name=\"parameters\" element=\"tns:")
					.append(operation).append("\"/></wsdl:message>");
			messages.append("<wsdl:message name=\"").append(operation).append("Response\"><wsdl:part name=\"parameters\" element=\"tns:")
					.append(operation).append("Response\"/></wsdl:message>");
			portType.append("<wsdl:operation name=\"").append(operation).append("\"><wsdl:input message=\"tns:").append(operation)
					.append("Request\"/><wsdl:output message=\"tns:").append(operation).append("Response\"/></wsdl:operation>");
			binding.append("<wsdl:operation name=\"").append(operation).append("\"><soap:operation soapAction=\"").append(NAMESPACE)
					.append('/').append(operation).append("\"/><wsdl:input><soap:body use=\"literal\"/></wsdl:input>")
					.append("<wsdl:output><soap:body use=\"literal\"/></wsdl:output></wsdl:operation>");
		});
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:tns=\"" + NAMESPACE + "\" targetNamespace=\"" + NAMESPACE + "\"><wsdl:types><xsd:schema targetNamespace=\""
				+ NAMESPACE + "\" elementFormDefault=\"qualified\">" + types + "</xsd:schema></wsdl:types>" + messages
				+ "<wsdl:portType name=\"OptimaPortType\">" + portType + "</wsdl:portType>"
				+ "<wsdl:binding name=\"OptimaBinding\" type=\"tns:OptimaPortType\"><soap:binding style=\"document\""
				+ " transport=\"http://schemas.xmlsoap.org/soap/http\"/>" + binding + "</wsdl:binding>"
				+ "<wsdl:service name=\"Optima\"><wsdl:port name=\"OptimaPort\" binding=\"tns:OptimaBinding\"><soap:address location=\""
				+ StringEscapeUtils.escapeXml10(address) + "\"/></wsdl:port></wsdl:service></wsdl:definitions>";
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	private static String fault(String message) {
		return "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + StringEscapeUtils.escapeXml10(String.valueOf(message))
				+ "</faultstring></soap:Fault>";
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
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
