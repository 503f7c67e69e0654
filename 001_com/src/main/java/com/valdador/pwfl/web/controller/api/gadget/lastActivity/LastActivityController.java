/*
 * Serves GET /lastActivity/audits as JSON. It asks the audit service for the current user's
 * successful audits that started within the last periodDays days, leaving out the types in
 * LastActivityAuditBlacklist, with the newest first. Each audit then becomes a name-and-date
 * entry. The two services are used in turn, query first and naming second, and no state is kept
 * between requests.
 */
package com.valdador.pwfl.web.controller.api.gadget.lastActivity;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.audit.AuditCoreService;
import com.valdador.pwfl.audit.AuditDtoCore;
import com.valdador.pwfl.audit.FilterConfigCore;
import com.valdador.pwfl.audit.detailName.AuditDetailNameService;
import com.valdador.pwfl.dashboard.internal.gadget.lastActivity.LastActivityAuditBlacklist;
import com.valdador.pwfl.dashboard.internal.gadget.lastActivity.LastActivityDto;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/lastActivity")
public class LastActivityController {

    @Autowired
    private AuditCoreService auditCoreService;
    @Autowired
    private AuditDetailNameService auditDetailNameService;

    @ResponseBody
    @RequestMapping(value = "/audits", method = RequestMethod.GET)
    public List<LastActivityDto> getAudits(
            @RequestParam(required = false, defaultValue = "7") Integer periodDays,
            @RequestParam(required = false, defaultValue = "10000") Integer limit
    ) {
        // The auditTypes list acts as an exclusion list because auditTypesBlackList is true. With
        // the default periodDays of 7, the lower bound is the current instant minus seven days, in
        // epoch milliseconds.
        FilterConfigCore filterConfigCore = FilterConfigCore.builder()
                .userId(UserContext.current().getUser().getUserName())
                .auditTypesBlackList(true)
                .auditTypes(LastActivityAuditBlacklist.BLACKLISTED_AUDITS)
                .auditSuccess(true)
                .auditStartedFrom(Instant.now().minus(periodDays, ChronoUnit.DAYS).toEpochMilli())
                .build();

        // Asks for at most limit records (default 10000) starting at 0, sorted on auditStarted in
        // descending order, so the most recent audit comes first.
        CountedResult<AuditDtoCore> auditDtoCoreCountedResult = auditCoreService.getAuditsForLastActivity(filterConfigCore, 0, limit, "auditStarted", SortDirection.DESC);


        // Only the data list of the counted result is used, and the query's order is kept. Each
        // audit's start millis become a java.util.Date, paired with the display name from
        // AuditDetailNameService.
        return auditDtoCoreCountedResult.getData().stream()
                .map(audit -> LastActivityDto.builder()
                        .name(auditDetailNameService.getAuditDetailName(audit))
                        .date(new Date(audit.getAuditStarted()))
                        .build())
                .collect(Collectors.toList());
    }

}
