/*
 * Handles a POST that installs the licence bytes held by TempLicenseFile. Without a logged-in
 * session it writes nothing; otherwise it answers JSON. The bytes go to the internal licence
 * service looked up from the Spring context. LicenseAccessor is reloaded only after saveLicense
 * returns, so the licence in force changes only when a file is stored.
 */
package com.valdador.pwfl.servlet;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.InternalLicenseService;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.TempLicenseFile;
import com.valdador.pwfl.util.SpringContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.io.IOException;
import java.io.Serial;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.springframework.core.io.ByteArrayResource;

/**
 * Loads the licence file last previewed (LicensePreview keeps it in TempLicenseFile) as the program's licence:
 * the licence service stores it only once the issuer's key verifies it. Answers "success" and, when refused, the
 * reason as "errortext".
 */
public class LicenseLoad extends HttpServlet {
    private static final Logger log = Logger.getLogger(LicenseLoad.class);
    @Serial
    private static final long serialVersionUID = 1L;

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession(false);
        // A missing session, or one without a username, gets an empty response with no JSON;
        // getSession(false) does not create a session.
        if (session == null || session.getAttribute("username") == null) {
            return;
        }
        JSONObject answer = new JSONObject();
        byte[] license = TempLicenseFile.getInstance().getLicenseData();
        // Null bytes mean there is nothing to save, so success is false with a translated message.
        if (license == null) {
            answer.put("success", false);
            answer.put("errortext", MessageHelper.getMessage("Plik_z_licencja_jest_uszkodzony") + ".");
        } else {
            try {
                InternalLicenseService ls = (InternalLicenseService) SpringContext.getBean("internalLicenseService");
                ls.saveLicense(new ByteArrayResource(license));
                LicenseAccessor.reload();
                answer.put("success", true);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                answer.put("success", false);
                answer.put("errortext", e.getMessage());
            }
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().print(answer);
    }
}
