/*
 * Returns one audit record as JSON to an administrator. doPost checks the session user's admin
 * right and loads the audit named by the auditId parameter. It builds a mainInfo object (user,
 * type, address, thread, times, duration, outcome) and a detailsInfo array of name/value pairs.
 * For types that AuditTools recognises, AuditDetails decomposes the parameters and the names use
 * locale messages. For any other type the raw parameter string is split here and translated with
 * the server-scope translators. The finally block always writes {success, auditDetails}, so
 * callers must read success, since no error status is set.
 */
package com.valdador.pwfl.audit.servlet;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.AuditParam;
import com.valdador.pwfl.audit.detail.AuditDetails;
import com.valdador.pwfl.audit.util.AuditServiceFactory;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.TranslationSupport;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.TranslatorScope;
import com.valdador.pwfl.translation.Translators;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.context.i18n.LocaleContextHolder;
import org.webdocwf.dods.access.AccessRightException;

@Slf4j
public class GetAuditDetails extends HttpServlet {
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * GET is handled exactly like POST.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        log.trace("************************* GetAuditDetails Servlet ****************************");

        // getSession() creates a session when none exists, so a request from a user who is not
        // logged in reaches the right check with a null user name.
        String userName = (String) request.getSession().getAttribute("username");
        JSONObject jsonAuditDetails = new JSONObject();
        boolean success = false;
        PrintWriter printWriter = null;

        try {
            // Only a result of 0 counts as holding the system admin right. Any other value becomes
            // an AccessRightException, which is logged without a stack trace and leaves success
            // false.
            int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), userName, false, false);

            if (rights != 0) {
                throw new AccessRightException("noRights");
            }

            Audit audit = getAudit(request);
            JSONObject jsonMainInfo = createMainInfo(audit);

            // For a type that is not recognised, the auditType already set by createMainInfo is
            // replaced with the server-translator text, so the type and the details are translated
            // from the same translator list.
            if (AuditTools.isDefinedAudit(audit.getAuditType())) {
                jsonAuditDetails.put("detailsInfo", getDefinedAudit(audit));
            } else {
                List<Translator> translators = Translators.getAll(TranslatorScope.SERVER);
                jsonAuditDetails.put("detailsInfo", getNotDefinedAudit(audit, translators));
                jsonMainInfo.put("auditType", TranslationSupport.getMessage(audit.getAuditType(), translators));
            }

            jsonAuditDetails.put("mainInfo", jsonMainInfo);
            // success becomes true only after both parts are stored. If the translation on the
            // else branch throws, auditDetails already holds detailsInfo but no mainInfo, and that
            // partial object is still written.
            success = true;
        } catch (AccessRightException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            // The answer is written even after a failure; an error while writing is only logged.
            try {
                JSONObject jsonAnswer = new JSONObject();
                jsonAnswer.put("success", success);
                jsonAnswer.put("auditDetails", jsonAuditDetails);

                response.setContentType("application/json;charset=UTF-8");
                printWriter = response.getWriter();
                printWriter.print(jsonAnswer);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }

            // The writer is closed outside the inner try, so a failed print still releases it. It
            // stays null if getWriter itself failed.
            if (printWriter != null) { printWriter.close(); }
        }
    }

    private Audit getAudit(HttpServletRequest request) {
        // A missing or non-numeric auditId throws NumberFormatException. doPost catches it and
        // answers with success false and an empty auditDetails.
        long auditId = Long.parseLong(request.getParameter("auditId"));
        return AuditServiceFactory.getAuditService().getAudit(auditId);
    }

    /**
     * Copies the audit fields into a flat object. The type goes through locale messages and the
     * duration through AuditTools.getDurationValue. The start and stop epoch milliseconds are
     * formatted with a zone-less pattern, so they appear in the JVM default time zone.
     */
    private JSONObject createMainInfo(Audit audit) throws JSONException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Locale locale = LocaleContextHolder.getLocale();
        JSONObject jsonMainInfo = new JSONObject();

        jsonMainInfo.put("userName", AuditTools.getUserRealName(audit.getUserId()));
        jsonMainInfo.put("auditType", MessageHelper.getOptionalMessage(audit.getAuditType(), locale));
        jsonMainInfo.put("ipAddress", audit.getIpAddress());
        jsonMainInfo.put("threadId", audit.getThreadId());
        jsonMainInfo.put("auditStarted", dateFormat.format(new Date(audit.getAuditStarted())));
        jsonMainInfo.put("auditStopped", dateFormat.format(new Date(audit.getAuditStopped())));
        jsonMainInfo.put("auditDuration", AuditTools.getDurationValue(audit.getAuditDuration()));
        jsonMainInfo.put("auditSuccess", audit.isAuditSuccess());

        return jsonMainInfo;
    }

    /**
     * Emits one {paramName, paramValue} object per parameter, in the order decompose returns them.
     * AuditTypes.valueOf relies on doPost having accepted the type with isDefinedAudit first.
     */
    public JSONArray getDefinedAudit(Audit audit) throws JSONException {
        Locale locale = LocaleContextHolder.getLocale();
        JSONArray jsonDetailsInfo = new JSONArray();
        AuditDetails auditDetails = new AuditDetails(AuditTypes.valueOf(audit.getAuditType()));

        List<AuditParam> auditParams = auditDetails.decompose(audit.getAuditParams());

        for (AuditParam auditParam : auditParams) {
            JSONObject jsonAuditParam = new JSONObject();
            String paramTranslation = MessageHelper.getOptionalMessage(auditParam.getParamNameToTranslate(), locale);

            // A lookup that returns the key unchanged is taken as a missing message. The plain
            // param name is then looked up instead, and a warning names it.
            if (paramTranslation.equals(auditParam.getParamNameToTranslate())) {
                log.warn("No translation for key {}", auditParam.getParamName());
                jsonAuditParam.put("paramName", MessageHelper.getOptionalMessage(auditParam.getParamName(), locale));
            } else {
                jsonAuditParam.put("paramName", paramTranslation);
            }

            // The value is passed through as stored, unlike getNotDefinedAudit, which also
            // translates values.
            jsonAuditParam.put("paramValue", auditParam.getParamValue());
            jsonDetailsInfo.put(jsonAuditParam);
        }

        return jsonDetailsInfo;
    }

    public JSONArray getNotDefinedAudit(Audit audit, List<Translator> translators) throws JSONException {
        JSONArray jsonDetailsInfo = new JSONArray();

        String[] splittedParams = audit.getAuditParams().split("@AUDIT_PARAM@");
        for (String param : splittedParams) {
            if (StringUtils.isNotBlank(param)) {
                // The -1 limit keeps trailing empty parts, so "key=" gives ["key", ""] rather than
                // ["key"], and "a=b=c" gives ["a", "b", "c"]. Only the first part is the name; the
                // value comes from joinTabValue over the whole array with "=" as separator.
                String[] splitParam = param.split("=", -1);

                String key = splitParam[0];
                String value = AuditTools.joinTabValue(splitParam, "=");

                JSONObject jsonAuditParam = new JSONObject();
                jsonAuditParam.put("paramName", AuditTools.getParamTranslation(key, translators));
                jsonAuditParam.put("paramValue", AuditTools.getParamTranslation(value, translators));

                jsonDetailsInfo.put(jsonAuditParam);
            }
        }

        return jsonDetailsInfo;
    }

}
