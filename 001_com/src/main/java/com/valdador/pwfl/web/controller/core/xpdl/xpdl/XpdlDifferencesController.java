/*
 * Serves a GET download of the differences between two versions of an XPDL package, as a
 * plain-text attachment named changes.txt. The handler first checks the package and resolves the
 * newer version. It then has XpdlDifferences build the text, with messages in the request's
 * locale, and streams that text into the response. When no new version is given, the loaded
 * package's internal version is used as the newer side.
 */
package com.valdador.pwfl.web.controller.core.xpdl.xpdl;

import com.talrarex.i18n.I18N;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.workflow.xpdl.XpdlDifferences;

import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "xpdlDifference")
public class XpdlDifferencesController {

	@RequestMapping(value = "", method = RequestMethod.GET)
	@ResponseBody
	public void downloadDifferences(@RequestParam final String packageId,
			@RequestParam final String basePackageVersion, @RequestParam(required = false) final String newPackageVersion,
			final HttpServletResponse response) throws IOException {
		// A blank new version means the loaded package's version will be used, so a missing
		// package must end the request here with 404. With an explicit new version the loaded
		// package is never looked up again, and the check is skipped.
		if (StringUtils.isBlank(newPackageVersion) && XpdlPackageManager.getInstance().getPackage(packageId) == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		I18N oMessage = new I18N(LocaleContextHolder.getLocale());
		XpdlDifferences diff = new XpdlDifferences(oMessage);
		String differences = diff.getAllXpdlDifferences(packageId, basePackageVersion,
				getNewPackageVersion(packageId, newPackageVersion));

		response.setContentType("text/plain");
		response.setHeader("Content-Disposition", "attachment; filename=\"changes.txt\"");
		// Try-with-resources closes the writer, which flushes its buffered text into the response
		// stream; without the close, part of the text could stay in the buffer.
		try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(response.getOutputStream())) {
			outputStreamWriter.write(differences);
		}
	}

	/**
	 * Callers must ensure the package is loaded whenever the version is blank, as
	 * downloadDifferences does before calling, because getPackage's result is dereferenced
	 * directly.
	 */
	private String getNewPackageVersion(final String packageId, final String newPackageVersion) {
		if (StringUtils.isNotBlank(newPackageVersion)) {
			return newPackageVersion;
		}
		return XpdlPackageManager.getInstance().getPackage(packageId).getInternalVersion();

	}

}
