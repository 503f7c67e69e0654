/*
 * Serves a stored workflow file's bytes over HTTP after an access check, for both GET and POST.
 * The file is picked either by a numeric fileId, where read rights on that file or on its newest
 * version are enough, or by a guid link that the authorization helper validates. When a logged-in
 * user opens a Word document, the opened-files registry records the file, user, session and open
 * time. The bytes come from the document hook cache, keyed by file, user, process and activity,
 * and are copied whole into the response. Denied requests get an HTML warning box instead.
 */
package com.talrarex.servlet;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.files.OpenedFile;
import com.talrarex.database.files.OpenedFilesManager;
import com.talrarex.util.Authorization;
import com.talrarex.util.HttpHeaders;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.archive.DocumentHookCache;
import com.valdador.pwfl.archive.DocumentSearchCache;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.io.FileEncodingUtils;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.DocumentByLinkAccessResult;
import com.valdador.pwfl.workflow.support.OpenedFileContext;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Servlet do odczytu pliku
 */
public class ShowFileServlet extends HttpServlet {

	private static final long serialVersionUID = -8199364500994102894L;
	private final String rightLevelPattern = RightTreeBuilder.builder()
			.system().archive().docClasses().custom("%d").custom("%s").build();

	public static Logger log = Logger.getLogger(ShowFileServlet.class);

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		log.info("****************************** ShowFileServlet.doGet ********************");
		// The user agent is only used to decide whether a PDF gets its type set before the hook
		// cache lookup.
		String browserUserAgent = req.getHeader("user-agent");
		// The streams are declared outside the try so the finally block can close whichever ones
		// were opened.
		InputStream in = null;
		BufferedInputStream bin = null;
		ServletOutputStream out = null;
		File file = null;
		// The process and activity ids go into the hook cache key, and processRightKey goes to the
		// rights check.
		String processId = req.getParameter("processId");
		String activityId = req.getParameter("activityId");
		String processRightKey = req.getParameter("processRightKey");
		try {
			HttpSession httpSession = req.getSession(false);
			String userName = (String) httpSession.getAttribute("username");
			String fileName = null;
			String fileIdParam = req.getParameter("fileId");
			String guidParam = req.getParameter("guid");
			boolean hasRights = false;
			boolean hasRightsToNewestVersion = false;
			String accessDeniedMessage = null;
			WfFile workflowFile = null;
			// A fileId takes precedence over a guid when both are sent. If both are blank, both
			// flags stay false and the request is denied.
			if (StringUtils.isNotBlank(fileIdParam)) {
				// A non-numeric fileId throws NumberFormatException, which the generic catch only
				// logs, so nothing is written back.
				Long fileId = Long.valueOf(fileIdParam);
				// The Authorization check is only evaluated when the search cache has no entry for
				// this user and file.
				hasRights = SpringContext.getBean(DocumentSearchCache.class)
						.containsFileIdForUser(userName, fileId)
						|| Authorization.hasRightsToReadFile(userName, fileId, processRightKey);
				// The documentClass and version associations are requested so that getVersion can
				// be navigated to the newest file.
				workflowFile = ServiceFactory.getFileService().getFile(fileId,
						new String[] { "documentClass", "version" });
				Long newestVersionFileId = workflowFile.getVersion()
						.getNewestFile().getId();
				// Example: with requested id 10 and newest id 12, rights on 12 are enough even
				// without rights on 10, yet the bytes served are still those of file 10.
				if (fileId.equals(newestVersionFileId)) {
					hasRightsToNewestVersion = hasRights;
				} else {
					hasRightsToNewestVersion = SpringContext
							.getBean(DocumentSearchCache.class)
							.containsFileIdForUser(userName, newestVersionFileId)
							|| Authorization.hasRightsToReadFile(userName,
									newestVersionFileId, processRightKey);
				}
			} else if (StringUtils.isNotBlank(guidParam)) {
				// On a successful link check the result supplies the file and grants rights. On
				// failure its message key is translated for the denial page.
				DocumentByLinkAccessResult accessResult = SpringContext
						.getBean(AuthorizationHelper.class)
						.validateDocumentByLinkAccess(guidParam, userName);
				if (accessResult.isSuccess()) {
					workflowFile = accessResult.getFile();
					hasRights = true;
				} else {
					accessDeniedMessage = MessageHelper.getMessage(accessResult
							.getMessageKey());
				}
			}
			if (hasRights || hasRightsToNewestVersion) {
				String orgFileName = workflowFile.getFileName();
				String fileFullPath = workflowFile.getFullPath();
				file = new File(fileFullPath);
				// If the path is missing or unreadable, only a warning is logged and the response
				// body stays empty.
				if (file.exists() && file.canRead()) {
					// The MIME type is looked up from the lowercased original file name.
					String mimeType = Tools.MIMETYPES_FILE_TYPE_MAP
							.getContentType(orgFileName.toLowerCase());
					if (StringUtils.isNotBlank(userName)
							&& (mimeType.compareTo("application/msword") == 0 || mimeType
									.compareTo("application/vnd.openxmlformats-officedocument.wordprocessingml.document") == 0)) {
						// zapisz informacje, ze otwarto plik
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss.SSS");
						String sessionId = httpSession.getId();
						Date dateOfOpen = sdf.parse(sdf
								.format(new java.util.Date()));
						// Records are keyed by file, user and session, so reopening refreshes the
						// date instead of adding a duplicate.
						OpenedFile openedFile = OpenedFilesManager.isOpen(
								workflowFile.getId(), userName, sessionId);
						if (openedFile == null) { // zapisz aktualnie otwarty plik
							openedFile = new OpenedFile();
							openedFile.setFileId(workflowFile.getId());
							openedFile.setUsername(userName);
							openedFile.setFileName(orgFileName);
							openedFile.setSessionId(sessionId);
							openedFile.setDateOfOpen(dateOfOpen);
							OpenedFilesManager.save(openedFile);
						} else { // uaktualnij date otwarcia
							openedFile.setDateOfOpen(dateOfOpen);
							OpenedFilesManager.update(openedFile);
						}
					}
					// dla PDF typ ustawiany tu tylko na komputerach Mac
					if (!mimeType.equalsIgnoreCase("application/pdf")
							|| browserUserAgent.contains("Mac OS X")
							|| browserUserAgent.contains("Macintosh"))
						resp.setContentType(mimeType);
					DocumentHookCache documentHookCache = SpringContext.getBean(DocumentHookCache.class);
					// The key combines file id, user, process and activity, so hooks can yield
					// different content for each context.
					OpenedFileContext fileContext = 
							documentHookCache.getOrLoad(new DocumentHookCache.Key(workflowFile.getId(), userName, processId, activityId));
					in = fileContext.getInputStream(); 
					bin = new BufferedInputStream(in);
					// The download name joins the context's name and extension, e.g. "report" and
					// "pdf" give "report.pdf".
					resp.setHeader("Content-Disposition", 
							HttpHeaders.getContentDisposition(
									fileContext.getFileName() + "." + fileContext.getExtension(), true));
					resp.setContentType(fileContext.getMimeType());
					// The length is the byte count that available() reports on the buffered
					// stream.
					resp.setContentLength(bin.available());
					if ("application/xhtml+xml".equalsIgnoreCase(mimeType)) {
						// The charset is detected and set before getOutputStream is called,
						// because headers must be in place before the body is written.
						Charset encoding = FileEncodingUtils.detectXmlEncoding(bin);
						resp.setCharacterEncoding(encoding.name());						
					}
					out = resp.getOutputStream();
					// The whole file is read into memory as a byte array and then written in one
					// call.
					IOUtils.write(IOUtils.toByteArray(bin), out);
					out.flush();
					// The context's stream is closed explicitly here, in addition to the stream
					// closed in finally.
					if (fileContext.getInputStream() != null) {
						fileContext.getInputStream().close();
					}
				} else {
					log.warn("Plik: " + fileName + " (id: " + workflowFile.getId()
							+ " ) nie istnieje lub nie mozna go odczytac.");
				}
			} else {
				log.warn("Brak praw do wyświetlenia dokumentu - użytkownik: "
						+ userName);
				resp.setContentType("text/html;charset=UTF-8");
				out = resp.getOutputStream();
				// The generic no-rights message is used when the guid path supplied no specific
				// message.
				if (accessDeniedMessage == null) {
					accessDeniedMessage = MessageHelper
							.getMessage("Brak_uprawnien");
				}
				// The stylesheet link uses the context path so it resolves under any deployment
				// root. The message text is inserted unescaped.
				String msg = "<link rel=\"stylesheet\" type=\"text/css\" media=\"screen\" href=\""
						+ req.getContextPath()
						+ "/resources/css/pwfl_blue.css\" />"
						+ "<div id=\"message-cloud\" class=\"message-box warning\" style=\"display: flex;\">"
						+ "<div class=\"message-box-icon-wrapper\">"
						+ "<div class=\"message-box-icon\"></div>"
						+ "</div>" + "<p>" + accessDeniedMessage + "</p>"
						+ "</div>";
				IOUtils.write(msg, out, StandardCharsets.UTF_8);
				out.flush();
			}
		} catch (ReadFileEventException ex) {
			// A read-event failure is reported to the client as plain text containing its message.
			log.warn(ex.getMessage());
			resp.setContentType("text/plain");
			out = resp.getOutputStream();
			// getBytes without an argument encodes with the platform default charset.
			IOUtils.write(ex.getMessage().getBytes(), out);
			out.flush();																
		} catch (Exception e) {
			// The class is compared by name, so no servlet-container class has to be on the
			// compile path. A client disconnect is logged at info rather than as an error.
			if (e.getClass().getName()
					.equals("org.apache.catalina.connector.ClientAbortException")) {
				log.info("The user probably has closed the browser window \n" + ExceptionUtils.getStackTrace(e));
			} else {
				log.error(e.getMessage(), e);
			}
		} finally {
			// Each close sits in its own try, so a failure closing one stream does not skip
			// closing the others.
			try {
				if (bin != null) {
					bin.close();
				}
			} catch (IOException ioex) {
				log.error(ioex.getMessage(), ioex);
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ioex) {
				log.error(ioex.getMessage(), ioex);
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioex) {
				log.error(ioex.getMessage(), ioex);
			}
		}
	}

	/**
	 * POST requests are handled exactly like GET, reading the same parameters.
	 */
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		log.info("****************************** ShowFileServlet.doPost ********************");
		doGet(req, resp);
	}

}
