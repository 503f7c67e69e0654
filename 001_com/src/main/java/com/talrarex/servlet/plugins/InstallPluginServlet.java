/*
 * Accepts a multipart upload from a logged-in session, writes the first file part into the plugin
 * libraries directory and asks the plugin manager to install it. The reply is a small JSON-like
 * body reporting success or failure. On either outcome, an audit record with the success flag and,
 * when known, the plugin id is stored as the "audit" request attribute.
 */
package com.talrarex.servlet.plugins;

import com.talrarex.util.plugin.Plugin;
import com.talrarex.util.plugin.PluginConstants;
import com.talrarex.util.plugin.PluginManager;
import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class InstallPluginServlet extends HttpServlet {

    private static final Logger LOG = Logger.getLogger(InstallPluginServlet.class);
    private static final long serialVersionUID = -7704974508845750445L;

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	// GET is routed to the same upload handling as POST.
	doPost(req, resp);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

	HttpSession session = req.getSession(false);
	// A request with no session or no username attribute gets an empty response and no audit
	// attribute.
	if (session == null || session.getAttribute("username") == null) {
	    return;
	}
	boolean success = false;
	String pluginId = null;

	PrintWriter printWriter = null;
	try {
	    resp.setContentType("text/html");
	    resp.setCharacterEncoding("UTF-8");

	    // Uploads up to 20971520 bytes (20 MiB) stay in memory; larger ones are buffered as
	    // temporary files in the libraries directory.
	    ServletFileUpload servletFileUpload = new ServletFileUpload(new DiskFileItemFactory(20971520, PluginConstants.LIBRARIES_DIR));

	    List<FileItem> parsedRequest = servletFileUpload.parseRequest(req);

	    // only the first uploaded file is installed
	    File plugin = null;
	    for (FileItem fileItem : parsedRequest) {
		if (fileItem.isFormField()) {
		    continue;
		}
		// FilenameUtils.getName drops any client-sent directory part, so "C:\dir\x.jar" is written
		// as "x.jar".
		plugin = new File(PluginConstants.LIBRARIES_DIR, FilenameUtils.getName(fileItem.getName()));
		fileItem.write(plugin);
		break;
	    }

	    Plugin installedPlugin = PluginManager.getInstance().install(plugin);
	    // The flag is set only after install returns, so an exception while parsing, writing or
	    // installing is audited as a failure.
	    success = true;
	    pluginId = installedPlugin.getConfiguration().getId();
	    printWriter = resp.getWriter();
	    printWriter.print("{success:true}");
	} catch (Exception e) {
	    LOG.error(e.getMessage(), e);
	    printWriter = resp.getWriter();
	    // The cause's message is appended after "; ", or nothing if there is no cause.
	    printWriter.print("{success:false,msg:\"" + e.getMessage() + "; " + (e.getCause() != null ? e.getCause().getMessage() : "") + "\"}");
	} finally {
	    // In finally, so the audit attribute is set on both paths; pluginId stays null on failure.
	    req.setAttribute("audit", buildAudit(success, pluginId));
	    if (printWriter != null) {
		printWriter.close();
	    }
	}
    }

    private static AuditWrapper buildAudit(boolean success, String pluginId) {
	AuditBuilder builder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_INSTALL_MODULE).success(success);
	// Parameters are attached only when an id is known.
	if (pluginId != null) {
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("pluginId", pluginId);
	    builder.params(params);
	}
	return builder.build();
    }
}
