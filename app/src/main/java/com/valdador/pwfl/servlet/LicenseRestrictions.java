/*
 * Answers a GET with the licence in force, read from LicenseAccessor's current instance, as JSON.
 * A request without a logged-in session gets an empty response. Otherwise success is always true,
 * and data holds two restrictions built by restriction from a message key and one of the licence's
 * limits.
 */
package com.valdador.pwfl.servlet;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseData;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.io.IOException;
import java.io.Serial;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The restrictions of the licence in force, as LicensePreview shows a file's ("type" and "value", "N/A" for no
 * limit), whether it blocks the system ("blocked") and what is wrong with it ("errortext").
 */
public class LicenseRestrictions extends HttpServlet {
    @Serial
    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpSession session = request.getSession(false);
        if (session == null || session.getAttribute("username") == null) {
            return;
        }
        LicenseData license = LicenseAccessor.getInstance();
        JSONArray restrictions = new JSONArray();
        restrictions.put(restriction("Maksymalna_liczba_uzytkownikow", license.getMaxUsers()));
        restrictions.put(restriction("Maksymalna_liczba_zalogowanych_uzytkownikow", license.getMaxActiveSessions()));
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("blocked", license.isAllBlocked());
        // A null error text becomes an empty string, so errortext is always a string.
        answer.put("errortext", license.getErrorText() == null ? "" : license.getErrorText());
        answer.put("data", restrictions);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().print(answer);
    }

    /**
     * The type is a message key translated here, and the value is the limit.
     */
    private static JSONObject restriction(String type, int value) {
        JSONObject restriction = new JSONObject();
        restriction.put("type", MessageHelper.getMessage(type));
        // Zero means no limit: a maxUsers of 0 gives "N/A", and 25 gives "25".
        restriction.put("value", value == 0 ? "N/A" : String.valueOf(value));
        return restriction;
    }
}
