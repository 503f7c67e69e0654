/*
 * Lists the audit types as a JSON array of {auditTypeId, auditTypeName} objects, answering GET and
 * POST alike. The built-in id/name pairs from AuditTypes are merged with the plugin audits from
 * the Spring-managed PluginAuditService. Errors are only logged: the response has no success flag
 * and its status is left unchanged.
 */
package com.valdador.pwfl.audit.servlet;

import com.valdador.pwfl.audit.PluginAuditService;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.json.JSONArray;
import org.json.JSONObject;

@Slf4j
public class GetAuditTypes extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Looked up from the Spring context once, when the servlet instance is constructed, and shared
     * by every request it serves.
     */
    private PluginAuditService pluginAuditService = SpringContext.getBean(PluginAuditService.class);

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        log.trace("************************* GetAuditTypes Servlet ****************************");
        PrintWriter printWriter = null;
        JSONArray jsonAuditTypes = null;

        try {
            jsonAuditTypes = new JSONArray();
            HashMap<String, String> auditTypes = AuditTypes.getIdNamePairs();
            Map<String, String> allPluginAudits = pluginAuditService.getAllPluginAudits();
            // putAll runs after the built-in pairs are loaded, so a plugin audit with the same id
            // replaces the built-in name.
            auditTypes.putAll(allPluginAudits);

            // HashMap iteration order is unspecified, so the array comes out in no set order and
            // clients must sort it themselves.
            for (String key : auditTypes.keySet()) {
                JSONObject jsonAuditType = new JSONObject();
                jsonAuditType.put("auditTypeId", key);
                jsonAuditType.put("auditTypeName", auditTypes.get(key));
                jsonAuditTypes.put(jsonAuditType);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            try {
                response.setContentType("application/json;charset=UTF-8");
                printWriter = response.getWriter();
                // After a failure part-way through the loop, the array holds only the types added
                // before it.
                printWriter.print(jsonAuditTypes);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }

            if (printWriter != null) { printWriter.close(); }
        }
    }
}
