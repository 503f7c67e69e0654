/*
 * Serves one page of audit records as JSON to an administrator. doPost checks the session user's
 * admin right and reads start, limit and an optional sort parameter. It builds filters with
 * AuditTools.buildFilterConfig, then asks the AuditService for the page and the total count. On
 * the default order the page is re-sorted in memory. Each audit becomes a flat object of display
 * strings, and the answer {audits, total} is always written in finally.
 */
package com.valdador.pwfl.audit.servlet;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.audit.service.AuditService;
import com.valdador.pwfl.audit.util.AuditServiceFactory;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webdocwf.dods.access.AccessRightException;

@Slf4j
public class GetAudits extends HttpServlet {
    private static final long serialVersionUID = 1L;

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

        log.trace("************************* GetAudits Servlet ****************************");

        // getSession() creates a session when none exists, so an anonymous request reaches the
        // right check with a null user name.
        String userName = (String) request.getSession().getAttribute("username");
        PrintWriter printWriter = null;
        JSONArray jsonAudits = null;
        long lCount = 0L;
        String orderBy = "auditStarted";
        String sortDirection = "DESC";
        boolean isAscending = false;

        try {
            // Only a result of 0 counts as holding the system admin right.
            int rights = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), userName, false, false);

            if (rights != 0) {
                throw new AccessRightException("noRights");
            }

            jsonAudits = new JSONArray();
            String sortInfo = request.getParameter("sort");
            String start = request.getParameter("start");
            String limit = request.getParameter("limit");

            // start and limit are required. A missing or non-numeric value throws: status 400, an
            // empty audits array and a total of 0.
            int iStart = Integer.parseInt(start);
            int iLimit = Integer.parseInt(limit);

            // When present, sort must be a JSON array whose first element is an object with string
            // fields property and direction, e.g. [{"property":"auditType","direction":"ASC"}].
            // Extra elements are ignored. Any other shape throws JSONException or
            // ClassCastException, which leads to status 500, not 400.
            if (sortInfo != null) {
                JSONArray jsonSort = new JSONArray(sortInfo);
                JSONObject jsonSortInfo = (JSONObject) jsonSort.get(0);
                orderBy = jsonSortInfo.getString("property");
                sortDirection = jsonSortInfo.getString("direction");
            }
            // Only "ASC", in any letter case, gives ascending order; every other direction,
            // including an unknown one, means descending.
            if (sortDirection.equalsIgnoreCase("ASC")) {
                isAscending = true;
            }

            FilterConfig filterConfig = AuditTools.buildFilterConfig(request);
            AuditService auditService = AuditServiceFactory.getAuditService();
            AuditFetchResult auditFetchResult = auditService.getAudits(orderBy, isAscending, iStart, iLimit, filterConfig);
            // total is the count reported by the service, not the size of this page, so the client
            // can page through all results.
            lCount = auditFetchResult.getCount();
            List<Audit> audits = auditFetchResult.getAudits();

            // sorting by auditStarted (to the second), then auditStopped, both DESC (the last audit first)
            if (orderBy.equals("auditStarted") && !isAscending) {
                // The re-sort only reorders the fetched page. Example: A started at 10:00:00.900
                // and stopped at 10:00:05, while B started at 10:00:00.100 and stopped at
                // 10:00:07. Both starts truncate to 10:00:00, so B comes first because it stopped
                // later. The conversion uses the system default zone.
                Comparator<Audit> comparator = Comparator
                        .comparing((Audit audit) ->
                                LocalDateTime.ofInstant(Instant.ofEpochMilli(audit.getAuditStarted()), ZoneId.systemDefault())
                                        .truncatedTo(ChronoUnit.SECONDS))
                        .thenComparing(audit ->
                                LocalDateTime.ofInstant(Instant.ofEpochMilli(audit.getAuditStopped()), ZoneId.systemDefault()))
                        .reversed();

                audits.sort(comparator);
            }

            // A new formatter is made for each request, so no SimpleDateFormat instance is shared
            // between threads. Times appear in the JVM default zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Audit audit : audits) {
                JSONObject jsonAudit = new JSONObject();
                jsonAudit.put("auditId", String.valueOf(audit.getId()));
                // Among these fields, only the user id is XML-escaped.
                jsonAudit.put("userId", StringEscapeUtils.escapeXml(String.valueOf(audit.getUserId())));
                jsonAudit.put("ipAddress", String.valueOf(audit.getIpAddress()));
                jsonAudit.put("threadId", String.valueOf(audit.getThreadId()));
                jsonAudit.put("auditType", AuditTypes.getTranslatedAuditType(audit.getAuditType()));
                jsonAudit.put("auditStarted", simpleDateFormat.format(new Date(audit.getAuditStarted())));
                jsonAudit.put("auditStopped", simpleDateFormat.format(new Date(audit.getAuditStopped())));
                jsonAudit.put("auditDuration", AuditTools.getDurationValue(audit.getAuditDuration()));
                jsonAudit.put("auditSuccess", audit.isAuditSuccess());
                jsonAudits.put(jsonAudit);
            }
        } catch (AccessRightException e) {
            // A refusal sets no status. jsonAudits is still null here, and org.json drops a key
            // put with a null value, so the answer is just {"total":0}.
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Parse failures map to 400 and every other failure to 500. In both cases total stays
            // 0, and audits holds whatever objects were added before the failure.
            response.setStatus(e instanceof NumberFormatException || e instanceof ParseException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            try {
                JSONObject jsonAnswer = new JSONObject();
                jsonAnswer.put("audits", jsonAudits);
                jsonAnswer.put("total", lCount);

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
}
