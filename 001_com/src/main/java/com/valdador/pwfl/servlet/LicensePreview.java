/*
 * Reads a license file uploaded by a logged-in user and answers with a JSON preview of its
 * contents. Only the first multipart part is read. The internal license service parses it into a
 * parameter list. When that list has the expected size, the license's encrypted data and public
 * key are stored in the shared TempLicenseFile instance, and getLicenseInfo turns the parameters
 * into a list of labelled restrictions. A wrong size or any exception produces the badFileJson
 * answer instead. The finally block closes the stream, deletes the upload and writes the JSON, so
 * every path inside the session check sends a body.
 */
package com.valdador.pwfl.servlet;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.InternalLicenseService;
import com.valdador.pwfl.license.LicenseData;
import com.valdador.pwfl.license.LicenseFile;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.TempLicenseFile;
import com.valdador.pwfl.license.exceptions.LicenseInvalidException;
import com.valdador.pwfl.util.SpringContext;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serial;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class LicensePreview extends HttpServlet {
    private static final Logger log = Logger.getLogger(LicensePreview.class);
    @Serial
    private static final long serialVersionUID = 1L;

    public LicensePreview() {
        super();
    }

    /**
     * GET is handled by doPost, so both methods behave identically.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        PrintWriter printWriter = null;
        JSONObject answer = null;
        InputStream is = null;
        Part licensePart = null;

        // getSession(false) never creates a session, so a request without one, or without a
        // "username" attribute, skips the whole block and gets an empty response.
        HttpSession session = request.getSession(false);

        if (session != null && session.getAttribute("username") != null) {
            try {
                // Only the first part is used and any later parts are ignored; with no parts, is
                // stays null and is passed to LicenseFile as null.
                Iterator<Part> iterator = request.getParts().iterator();
                if (iterator.hasNext()) {
                    Part part = iterator.next();
                    is = part.getInputStream();
                    // Kept so the finally block can delete the upload and the JSON can report its
                    // submitted name and size.
                    licensePart = part;
                }
                LicenseFile license = new LicenseFile(is);

                InternalLicenseService ls = (InternalLicenseService) SpringContext.getBean("internalLicenseService");

                List<String> parameters = ls.readLicenseData(license);
                // getLicenseInfo reads fixed indices 2, 3, 5, 6 and 7, so any list whose size
                // differs from LicenseData.getNumberOfParams() is answered as a damaged file.
                if (parameters.size() != LicenseData.getNumberOfParams()) {
                    answer = badFileJson(licensePart);
                } else {
                    // Only a license whose parameter count matched reaches this point and has its
                    // encrypted data and encoded public key stored in the instance returned by
                    // getInstance.
                    TempLicenseFile tlf = TempLicenseFile.getInstance();

                    tlf.setLicenseData(license.getEncryptedData());
                    tlf.setPublicKey(license.getPublicKey().getEncoded());
                    answer = getLicenseInfo(parameters, licensePart);
                }

            } catch (LicenseInvalidException e) {
                log.error(e.getMessage(), e);
                answer = badFileJson(licensePart);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                answer = badFileJson(licensePart);
            } finally {
                // is is non-null only when licensePart was set in the same step, so the part is
                // deleted only after its stream was opened.
                if (is != null) {
                    is.close();
                    licensePart.delete();
                }

                // Printing happens in finally, so success and error answers both go through this
                // one write.
                try {
                    printWriter = response.getWriter();
                    printWriter.print(answer);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }

                if (printWriter != null) {
                    printWriter.close();
                }
            }
        }
    }

    /**
     * Builds the success answer. The "data" array first holds the cleaned filename and the file
     * size, then one type/value pair per restriction, each labelled by a MessageHelper message
     * key. A parameter value of "0" is shown as "N/A".
     */
    @SuppressWarnings("rawtypes")
    private JSONObject getLicenseInfo(List<String> parameters, Part fileItem) throws JSONException {
        JSONArray restrictions = new JSONArray();
        JSONObject fileInfo = new JSONObject();
        // Jsoup.clean with Safelist.basic strips any markup in the submitted name that the basic
        // safelist does not allow.
        fileInfo.put("filename", Jsoup.clean(fileItem.getSubmittedFileName(), Safelist.basic()));
        restrictions.put(fileInfo);
        fileInfo = new JSONObject();
        fileInfo.put("filesize", fileItem.getSize());
        restrictions.put(fileInfo);

        JSONObject restriction = new JSONObject();
        restriction.put("type", MessageHelper.getMessage("Data_wygasniecia_licencji"));
        // For index 5, only the text before the first space is kept; for example "X Y" is shown as
        // "X".
        restriction.put("value", parameters.get(5).equals("0") ? "N/A" : parameters.get(5).split(" ")[0]);
        restrictions.put(restriction);

        restriction = new JSONObject();
        restriction.put("type", MessageHelper.getMessage("Maksymalna_liczba_uzytkownikow"));
        restriction.put("value", parameters.get(2).equals("0") ? "N/A" : parameters.get(2));
        restrictions.put(restriction);

        restriction = new JSONObject();
        restriction.put("type", MessageHelper.getMessage("Maksymalna_liczba_zalogowanych_uzytkownikow"));
        restriction.put("value", parameters.get(3).equals("0") ? "N/A" : parameters.get(3));
        restrictions.put(restriction);

        restriction = new JSONObject();
        restriction.put("type", MessageHelper.getMessage("Maksymalna_liczba_definicji_procesow"));
        restriction.put("value", parameters.get(6).equals("0") ? "N/A" : parameters.get(6));
        restrictions.put(restriction);

        // Index 7 holds semicolon-separated ids that are joined with ", "; for example "a;b;c"
        // becomes "a, b, c". A single "0" stays "0" and is then shown as "N/A".
        ArrayList<String> processesId = new ArrayList<String>(Arrays.asList(parameters.get(7).split(";")));
        String processes = "";
        for (String process : processesId) {
            if (processes.equals(""))
                processes += process;
            else
                processes += ", " + process;
        }

        restriction = new JSONObject();
        restriction.put("type", MessageHelper.getMessage("Id_procesow"));
        restriction.put("value", processes.equals("0") ? "N/A" : processes);
        restrictions.put(restriction);

        JSONObject data = new JSONObject();
        data.put("success", true);
        // An empty string means the license can be loaded. Any other text is sent as errortext
        // with canBeLoaded set to false.
        String canLicenseBeLoaded = LicenseVerificator.canLicenseBeLoaded(parameters);
        if (!canLicenseBeLoaded.equals("")) {
            data.put("canBeLoaded", false);
            data.put("errortext", canLicenseBeLoaded);
        } else
            data.put("canBeLoaded", true);
        data.put("badfile", false);
        data.put("data", restrictions);

        return data;
    }

    /**
     * Answer for a file that cannot be read. success stays true and badfile true tells the client
     * that the file is damaged. The errortext comes from a message key with a period appended. A
     * null submitted filename is kept as null instead of being cleaned. If a JSONException occurs,
     * it is logged and the partly filled object is returned.
     */
    private JSONObject badFileJson(Part fileItem) {
        JSONObject data = new JSONObject();
        try {
            data.put("success", true);
            data.put("badfile", true);
            data.put("errortext", MessageHelper.getMessage("Plik_z_licencja_jest_uszkodzony") + ".");
            JSONArray fileInfo = new JSONArray();
            JSONObject info = new JSONObject();
            String fileName = fileItem.getSubmittedFileName();
            info.put("filename", fileName == null ? null : Jsoup.clean(fileName, Safelist.basic()));
            fileInfo.put(info);
            info = new JSONObject();
            //TODO: zastanowic sie czy chcemy to wypisywac dla pliku uszkodzonego
            info.put("filesize", fileItem.getSize());
            fileInfo.put(info);
            data.put("data", fileInfo);
        } catch (JSONException e) {
            log.error(e.getMessage(), e);
        }

        return data;
    }

}
