/*
 * Serves a GET endpoint that compares two versions of one XPDL package and returns the result as a
 * plain-text file download named changes.txt. The request's locale feeds the messages used to word
 * the differences. When no new version is given, the package's current internal version is used in
 * its place.
 */
package com.valdador.pwfl.web.controller.api.xpdl;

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

/**
 *
 * Downloading XPDL package differences.
 *
 */
@Controller
@RequestMapping("xpdlDifference")
public class XpdlDifferencesController {

    /**
     * Generate file with XPDL package differences between two versions.
     * If parameter <strong>newPackageVersion</strong> is <strong>null</strong> or blank compare with the package's current internal version
     * @param packageId - package id
     * @param basePackageVersion - base version id
     * @param newPackageVersion  - selected version id
     * @param response HttpResponse
     * @throws IOException - errors writing the response
     */
    @RequestMapping(value="", method = RequestMethod.GET)
    public @ResponseBody void downloadDifferences(@RequestParam String packageId,
                                                  @RequestParam String basePackageVersion,
                                                  @RequestParam(required = false) String newPackageVersion,
                                                  HttpServletResponse response) throws IOException {

        // Only a blank new version needs the package itself, so a missing package here gets a 404
        // instead of a NullPointerException in getNewPackageVersion.
        if (StringUtils.isBlank(newPackageVersion) && XpdlPackageManager.getInstance().getPackage(packageId) == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The locale comes from LocaleContextHolder, which Spring binds to the current request.
        I18N oMessage = new I18N(LocaleContextHolder.getLocale());
        XpdlDifferences diff = new XpdlDifferences(oMessage);
        String differences = diff.getAllXpdlDifferences(packageId, basePackageVersion, getNewPackageVersion(packageId, newPackageVersion));
        // Headers must be set before writing, because they cannot change once the response is
        // committed.
        response.setContentType("text/plain");
        response.setHeader("Content-Disposition","attachment; filename=\"changes.txt\"");

        // Try-with-resources closes the writer and flushes the text. With no charset given, the
        // writer uses the platform default encoding.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(response.getOutputStream())) {
            outputStreamWriter.write(differences);
        }
    }

    /**
     * Returns the given version when not blank; for example, "" becomes the current internal
     * version. Assumes the package exists.
     */
    private String getNewPackageVersion(String packageId, String newPackageVersion){
        if(StringUtils.isNotBlank(newPackageVersion)){
            return newPackageVersion;
        }
        return XpdlPackageManager.getInstance().getPackage(packageId).getInternalVersion();
    }


}
