/*
 * Runs a stored report for the current user and returns translated column headers plus rows of
 * display values. executeReport first loads the report record through ReportService, then builds,
 * filters and runs the report with the reporting library's factory and executor. It translates
 * each column view name under the request locale and maps every result row to a ReportResultRow.
 * Failures inside the run are wrapped in ServiceException. A missing report or a Jasper report is
 * rejected before that, so those exceptions reach the caller as thrown.
 */
package com.valdador.pwfl.report.search;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.util.ReportResult;
import com.talrarex.util.reports.Report;
import com.talrarex.util.reports.ReportExecutor;
import com.talrarex.util.reports.ReportFactory;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.report.ReportService;
import com.valdador.pwfl.report.ReportsTableWrapper;
import com.valdador.pwfl.report.exception.ReportNotFoundException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ReportExecutorServiceImpl implements ReportExecutorService {

    private final ReportService reportService;
    private final MessageHelperBean messageHelper;

    @Override
    @SuppressWarnings("PM15")
    public ReportResults executeReport(Long reportId) {
        // Read before anything else, so a call without a current user fails before the report is
        // looked up.
        String username = UserContext.current().getUser().getUserName();
        ReportsTableWrapper reportTable = getReport(reportId);
        // This check sits outside the try, so the IllegalArgumentException is not wrapped in
        // ServiceException.
        if ("jasper".equals(reportTable.getReportType())){
            throw new IllegalArgumentException(messageHelper.getMessage("Raport_typu_Jasper_nie_jest_wspierany"));
        }

        try {
            ReportFactory reportFactory = new ReportFactory();
            // The factory takes the report id as a string together with the user name. The report
            // is built per call and never shared.
            Report report = reportFactory.make(String.valueOf(reportTable.getId()), username);
            report.filterVariables(null);
            ReportExecutor reportExecutor = new ReportExecutor(report);
            com.talrarex.util.reports.ReportResults reportResults = reportExecutor.execute(-1, "-1", 0, 0, true);

            Locale locale = LocaleContextHolder.getLocale();
            I18NCustom i18NCustom = new I18NCustom(locale);

            // Headers keep the order of report.names(), each name turned into its view name and
            // then looked up as a translation key for the current locale.
            List<String> columns = report
                    .names()
                    .stream()
                    .map(report::variableViewName)
                    .map(i18NCustom::getStringSilent)
                    .collect(Collectors.toList());
            List<ReportResultRow> rows = reportResults
                    .result()
                    .stream()
                    .map(this::from)
                    .collect(Collectors.toList());

            // The row list and the record count from the executor are passed together into
            // CountedResult.
            return ReportResults
                    .builder()
                    .columns(columns)
                    .rows(new CountedResult(reportResults.records(), rows))
                    .build();

        } catch (Exception e) {
            // Any exception from building, running or mapping the report ends here, with the
            // report id inserted into the localized message.
            throw new ServiceException(messageHelper.getMessage("Blad_podczas_wykonywania_raportu", new Object[]{reportId}), e);
        }
    }

    /**
     * Values keep the order of the row's variables, so position N lines up with header N.
     */
    private ReportResultRow from(ReportResult reportResult){
        List<ReportResultValue> values = reportResult
                .getVariables()
                .stream()
                .map(this::from)
                .collect(Collectors.toList());
        return ReportResultRow.builder().values(values).build();
    }

    private ReportResultValue from(ReportResult.AdvanceVariable advanceVariable){
        return new ReportResultValue(advanceVariable.getDisplayValue());
    }

    /**
     * A null result from ReportService becomes ReportNotFoundException, with the requested id as
     * the message argument.
     */
    private ReportsTableWrapper getReport(Long reportId) throws ReportNotFoundException {
        return Optional.ofNullable(reportService.getReport(String.valueOf(reportId)))
                .orElseThrow(() -> new ReportNotFoundException(messageHelper.getMessage("Raport_o_podanym_id_nie_istnieje", new Object[]{reportId})));
    }
}
