/*
 * Drives the add-in's SOAP service inside a started Tomcat by calling the servlet the web
 * application registers directly, not over a socket. The main test creates a user with a password
 * and the archive right and adds a document. It then calls the operations in sequence: check out,
 * save a new version, list the versions, read and close an opened file. call and wsdl both take
 * the servlet from the first context of Tomcat's host, allocate an instance, serve a mock request
 * with it and hand it back.
 */
package com.talrarex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.database.files.OpenedFile;
import com.talrarex.database.files.OpenedFilesManager;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.ArchiveFixture;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.enhydra.shark.Shark;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The Word add-in's service (SOAP) as web.xml registers it: a user with the archive's right checks a
 * file out, saves a new version, lists the versions and closes the file it opened; a wrong password and an operation the
 * restriction handler does not list are refused; both SOAP services' WSDL.
 */
@ExtendWith(StartedTomcat.class)
class WordAddInServiceTest {

	@Test
	void aFileIsCheckedOutSavedAsANewVersionAndListed(Tomcat tomcat) throws Exception {
		// The nanoTime suffix keeps the user and document class names new on each run against the
		// same database.
		String user = "word" + System.nanoTime();
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			session.save(new User(user, ""));
		});
		// The user row is saved with an empty password, and the real password is then set through
		// the engine's user administration.
		Shark.getInstance().getAdminInterface().getUserGroupAdministration().setPassword(user, "secret");
		Authorization.addRight("System.Archive.DocClasses", user, false);
		DocumentDefinition definition = new DocumentDefinition();
		definition.setDocumentClassId(ArchiveFixture.documentClass("word" + System.nanoTime()).getId());
		definition.setFileName("letter.txt");
		definition.setUserName("admin");
		definition.setInputStream(new ByteArrayInputStream("first".getBytes(StandardCharsets.UTF_8)));
		// The document is added by admin with the content "first". Its id goes to the service as
		// text.
		String fileId = String.valueOf(ServiceFactory.getDocumentService().addDocument(definition).getId());

		// A refused call answers with status 500, the status a SOAP 1.1 fault is sent with.
		assertEquals(500, call(tomcat, "CheckInOut", user, "wrong", fileId, "true").getStatus(), "a wrong password is refused");
		assertEquals(500, call(tomcat, "ValidateLogin", user, "secret").getStatus(), "an operation the handler does not list");

		// The first check-out of the file answers true.
		assertTrue(call(tomcat, "CheckInOut", user, "secret", fileId, "true").getContentAsString().contains(">true<"));
		assertTrue(call(tomcat, "CheckInOut", user, "secret", fileId, "true").getContentAsString().contains(">false<"),
				"a file in edition is not checked out again");
		String saved = call(tomcat, "SaveAsNewVersion", user, "secret", fileId, "letter.txt", "1", "Letter", "", "second",
				Base64.getEncoder().encodeToString("second".getBytes(StandardCharsets.UTF_8))).getContentAsString();
		// (?s) lets .* span line breaks. If the response holds no ns1:out number, the text stays
		// unchanged and parseLong throws, which fails the test.
		String newFileId = saved.replaceAll("(?s).*<ns1:out>(-?\\d+)</ns1:out>.*", "$1");
		assertTrue(Long.parseLong(newFileId) > 0, saved);

		String versions = call(tomcat, "GetAllDocumentVersions", user, "secret", fileId).getContentAsString();
		assertTrue(versions.contains(">" + fileId + "<") && versions.contains(">" + newFileId + "<"), versions);
		assertTrue(versions.contains(">second<"), "the new version's comment: " + versions);

		// the file the user opened (as ShowFileServlet records it) until it is closed
		OpenedFile opened = new OpenedFile();
		opened.setFileId(Long.parseLong(newFileId));
		opened.setUsername(user);
		opened.setSessionId("s1");
		opened.setDateOfOpen(new Date());
		OpenedFilesManager.save(opened);
		assertTrue(call(tomcat, "GetOpenedFileInfo", user, "secret").getContentAsString().contains(">s1<"));
		assertTrue(call(tomcat, "CloseOpenedFile", user, "secret", newFileId, "s1").getContentAsString().contains(">true<"));
		// After the close, the manager has no opened file left for this user.
		assertEquals(null, OpenedFilesManager.getLastOpenedFileForUser(user));
	}

	/** The two SOAP services (the Word add-in's and SAP's content server) describe themselves in their WSDL. */
	@Test
	void bothServicesAnswerTheirWsdl(Tomcat tomcat) throws Exception {
		// The add-in's WSDL must name the CheckInOut operation. The content server's only has to
		// be a WSDL document.
		assertTrue(wsdl(tomcat, "WordAddInServlet", "/wordaddin", "/WordAddInService").contains("name=\"CheckInOut\""));
		assertTrue(wsdl(tomcat, "SAPContentServerServlet", "/services", "/SAPContentServerService").contains("<wsdl:definitions"));
	}

	private static String wsdl(Tomcat tomcat, String servletName, String servletPath, String service) throws Exception {
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "GET", servletPath + service);
		// The servlet path and path info are set by hand because MockHttpServletRequest does not
		// derive them from the URI. wsdl is also added as a parameter because the query string is
		// not parsed into parameters.
		request.setServletPath(servletPath);
		request.setPathInfo(service);
		request.setQueryString("wsdl");
		request.addParameter("wsdl", "");
		Wrapper wrapper = (Wrapper) context.findChild(servletName);
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			servlet.service(request, response);
		} finally {
			// deallocate in finally returns the instance to the wrapper even when service throws.
			wrapper.deallocate(servlet);
		}
		// The response body serves as the failure message, so a non-200 answer shows what the
		// servlet returned.
		assertEquals(200, response.getStatus(), response.getContentAsString());
		return response.getContentAsString();
	}

	/** An operation of the service called with its arguments in order, through the servlet. */
	private static MockHttpServletResponse call(Tomcat tomcat, String operation, String... arguments) throws Exception {
		// Arguments are appended without XML escaping, so they must not contain markup characters.
		// They become in0, in1 and so on, in the order given, inside the operation element in the
		// service's namespace.
		StringBuilder body = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:" + operation + " xmlns:ns=\"http://services.talrarex.com\">");
		for (int i = 0; i < arguments.length; i++) {
			body.append("<ns:in").append(i).append('>').append(arguments[i]).append("</ns:in").append(i).append('>');
		}
		body.append("</ns:").append(operation).append("></soap:Body></soap:Envelope>");
		Context context = (Context) tomcat.getHost().findChildren()[0];
		MockHttpServletRequest request = new MockHttpServletRequest(context.getServletContext(), "POST", "/wordaddin/WordAddInService");
		request.setServletPath("/wordaddin");
		request.setPathInfo("/WordAddInService");
		request.setContentType("text/xml; charset=UTF-8");
		// An empty quoted SOAPAction header, as a SOAP 1.1 request over HTTP carries.
		request.addHeader("SOAPAction", "\"\"");
		request.setContent(body.toString().getBytes(StandardCharsets.UTF_8));
		Wrapper wrapper = (Wrapper) context.findChild("WordAddInServlet");
		Servlet servlet = wrapper.allocate();
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			servlet.service(request, response);
		} finally {
			wrapper.deallocate(servlet);
		}
		// The status is left unchecked so that callers can assert the 500 of a refused call.
		return response;
	}
}
