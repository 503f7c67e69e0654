/*
 * Records audit entries when a dashboard or a single gadget has finished loading on the client.
 * Each POST endpoint looks up its item through the dashboard service and gathers names and details
 * into a parameter map. It passes that map to a shared private helper, along with the start time
 * sent by the client, the current server time as the stop time and the current user's name. The
 * helper always marks the entry as successful and writes it through the manual audit builder.
 */
package com.valdador.pwfl.web.controller.api.dashboards;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.dashboard.support.UserContext;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AuditController extends RestSupport {
    @Autowired
    private DashboardService dashboardService;
    @Autowired
    private UserContext userContext;

    @RequestMapping(value = "/dashboard/audit", method = RequestMethod.POST)
    public @ResponseBody
    void auditDashboard(@RequestParam final Long dashboardId,
                        @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) final Date started) {
        final Dashboard dashboard = dashboardService.getDashboard(dashboardId);
        final String auditType = "dashboard.audit.dashboardloaded";
        Map<String, Object> params = new HashMap<>();
        params.put("dashboard.audit.dashboardname", dashboard.getName());
        // This records the size of the gadget array, so a dashboard with three gadgets logs 3.
        params.put("dashboard.audit.numberofgadgets", dashboard.getGadgets().length);
        // The stop time is taken when the server handles the request, so the logged span runs from
        // the client's start to this point.
        audit(started, new Date(), auditType, userContext.getUser().getUserName(), true, params);
    }

    @RequestMapping(value = "/gadget/audit", method = RequestMethod.POST)
    public @ResponseBody
    void auditGadget(@RequestParam final Long gadgetId,
                     @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) final Date started) {
        final Gadget gadget = dashboardService.getGadget(gadgetId);
        final String auditType = "gadget.audit.gadgetloading";
        // Insertion order is kept here, unlike the HashMap above, so the empty heading entry comes
        // before the property entries.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("gadget.audit.gadgetname", gadget.getName());
        params.put("gadget.audit.gadgetdescription", gadget.getDescription());
        params.put("dashboard.audit.dashboardname", gadget.getDashboard().getName());
        if (!gadget.getProperties().isEmpty()) {
            // empty heading entry, followed in order by the gadget's properties
            params.put("gadget.audit.gadgetproperties", "");
            // A null property value is logged as an empty string. A property key that matches an
            // earlier key overwrites that entry.
            gadget.getProperties().forEach((k, v) -> params.put(k, v.getValue() != null ? v.getValue().toString() : ""));
        }
        audit(started, new Date(), auditType, userContext.getUser().getUserName(), true, params);
    }

    private void audit(final Date started, final Date stopped, final String type, final String userName,
                       final boolean success, final Map<String, Object> params) {
        ManualAuditBuilder.getInstance()
                .type(type)
                .username(userName)
                .success(success)
                .params(params)
                .started(started)
                .stopped(stopped)
                .build()
                .log();
    }
}
