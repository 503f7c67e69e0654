/*
 * Runs a report's query for one page and turns each returned row into a ReportResult that pairs
 * every report variable's raw value with a display string, then runs the report's count query for
 * the total. Column values are looked up by lowercase key, then uppercase key, then a positional
 * "pageN_" alias, and strings are sanitized with Jsoup unless exporting. For VIEW reports,
 * evaluateViewBasedReportResults first tries to build the display value from the process's XPDL
 * data field, loaded through a short-lived in-memory cache keyed by process definition id, or from
 * special column names such as process type, states, start/finish times and deadlines. Anything it
 * does not handle falls back to toString, or to decimal formatting for floating-point numbers.
 */
package com.talrarex.util.reports;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Notifications;
import com.talrarex.util.ReportResult;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.variable.VariableTypeResolver;
import com.valdador.pwfl.workflow.variable.format.DisplayValueBuilder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.context.i18n.LocaleContextHolder;

@Slf4j
public class ReportExecutor {

    /**
     * Formats epoch-millisecond start and finish times for VIEW reports; each executor owns its
     * own formatter.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Resolved from the Spring context when the executor is created (the running context's, after a
     * restart too), so the context must be ready before a ReportExecutor is created.
     */
    private final DisplayValueBuilder displayValueBuilder = SpringContext.getBean(DisplayValueBuilder.class);
    private final VariableTypeResolver variableTypeResolver = SpringContext.getBean(VariableTypeResolver.class);

    /**
     * The locale is taken once, at construction, from the creating thread's LocaleContextHolder,
     * so translated process names follow that locale.
     */
    private final I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
    private Report report;
    /**
     * Maps a process definition id to its XPDL data fields, keyed by lowercase field id.
     */
    private PlusWorkflowCache<String, Map<String, DataField>> processesFieldsCache;

    public ReportExecutor(Report report) {
        this.report = report;
        initCache();
    }

    /**
     * Holds up to 1000 process definitions, each entry expiring 10 seconds after it is written; a
     * miss loads through loadProcessFields.
     */
    private void initCache() {
        InMemoryCacheConfig<String, Map<String, DataField>> cacheConfig = InMemoryCacheConfig.<String, Map<String, DataField>>builder()
                .maximumSize(1000L)
                .expireAfterWrite(Duration.ofSeconds(10))
                .loadFunction(this::loadProcessFields)
                .build();

        CacheFactory cacheFactory = SpringContext.getBean(CacheFactory.class);
        processesFieldsCache = cacheFactory.createInMemoryCache(SystemCacheId.PROCESSES_FIELDS_CACHE, cacheConfig);
    }

    /**
     * Ids are lowercased so they match the lowercased report variable names used as lookup keys;
     * two fields whose ids differ only in case leave the later one in the map.
     */
    private Map<String, DataField> loadProcessFields(String processDefId) {
        Map<String, DataField> fields = Maps.newHashMap();
        DataFields xmlFields = XpdlPackageManager.getInstance()
                .getPackageByProcessDefinitionId(processDefId)
                .getWorkflowProcess(processDefId)
                .getDataFields();

        for (int i = 0; i < xmlFields.size(); i++) {
            DataField field = xmlFields.get(i);
            fields.put(field.getId().toLowerCase(), field);
        }

        return fields;
    }

    /**
     * start and limit page the row query only; the record total comes from the separate count
     * query, so it counts all rows. With isExport true, string values keep their raw markup.
     */
    public ReportResults execute(int sortDirection, String sortProperty, int start, int limit, boolean isExport) {
        log.info("Executing report...");
        String sQuery = report.query(sortDirection, sortProperty);
        log.info("Report query: " + sQuery);
        SimpleQuery simpleQuery = new SimpleQuery(sQuery);
        List<Map<String, Object>> reportResult = simpleQuery.list(start, limit);

        ArrayList<ReportResult> results = Lists.newArrayList();

        List<String> vars = report.names();
        for (int i = 0; i < reportResult.size(); i++) {
            Map<String, Object> resultRow = reportResult.get(i);

            ReportResult result = new ReportResult();

            for (int j = 0; j < vars.size(); j++) {
                String name = vars.get(j);
                name = name.toLowerCase();

                Object value = getResultValue(resultRow, name);
                if (value == null) {
                    // Positional fallback: for the third variable (j = 2) this reads "page2_" or
                    // "PAGE2_".
                    value = getResultValue(resultRow, "page" + j + "_");
                }
                if (value instanceof String && !isExport) {
                    // Safelist.basic keeps simple text-formatting tags and strips everything else,
                    // such as scripts.
                    value = Jsoup.clean((String) value, Safelist.basic());
                }
                if (report.getType() == Report.ReportType.VIEW) {
                    // Resolved per row; when this row has no procdefid, the first one found on the
                    // page is used.
                    String processDefId = findProcessDefId(reportResult, i).orElse(null);
                    // When evaluated, the variable has already been added to result, so continue
                    // skips the default add below to avoid adding it twice.
                    boolean evaluated = evaluateViewBasedReportResults(name, value, processDefId, result);
                    if (evaluated) {
                        continue;
                    }
                }

                String displayValue = value == null ? "" : value.toString();

                // Only Double, BigDecimal and Float are reformatted; integer types keep their
                // toString form.
                if (doubleValue(value)) {
                    displayValue = formatDouble((Number) value);
                }
                result.addVariable(name, report.variableViewName(name), value, displayValue);
            }
            results.add(result);
        }

        int records = getSizeReportCreate(report.countQuery());
        return new ReportResults(results, records);
    }

    /**
     * Returns an empty Optional when no row on the page has a procdefid; a non-String value in
     * that column fails the cast.
     */
    private Optional<String> findProcessDefId(List<Map<String, Object>> results, int currentIndex) {
        String processDefId = (String) getResultValue(results.get(currentIndex), "procdefid");
        if (processDefId != null) {
            return Optional.of(processDefId);
        }
        return results.stream()
                .map(row -> getResultValue(row, "procdefid"))
                .filter(Objects::nonNull)
                .map(value -> (String) value)
                .findFirst();
    }

    public ReportResults execute(int sortDirection, String sortProperty, int start, int limit) {
        return execute(sortDirection, sortProperty, start, limit, false);
    }

    /**
     * Reads only the first row, so the count query must return at least one row.
     */
    private int getSizeReportCreate(String sCountQuery) {
        SimpleQuery simpleQuery = new SimpleQuery(sCountQuery);
        List<Map<String, Object>> reportResult = simpleQuery.list(0, 1);
        return getCountValue(reportResult.get(0));
    }

    /**
     * A row with neither "count" nor "COUNT" gives 0; a value such as Long 42 parses to 42, but
     * text with a decimal part like "42.0" throws NumberFormatException.
     */
    private Integer getCountValue(Map<String, Object> result) {
        Object size = 0;
        if (result.containsKey("count")) {
            size = result.get("count");
        }
        else if (result.containsKey("COUNT")) {
            size = result.get("COUNT");
        }
        return Integer.valueOf(size.toString());
    }

    @SuppressWarnings("unchecked")
    private <T> T getResultValue(Map<String, Object> result, String key) {
        Object value = result.get(key);
        if (value == null) {
            return (T) result.get(key.toUpperCase());
        }
        return (T) value;
    }

    /**
     * Returns true only when it has added the variable itself, with its own display value and
     * possibly a type; false leaves the caller to add the default.
     */
    private boolean evaluateViewBasedReportResults(String name, Object value, String processDefId, ReportResult result) {
        boolean valueEvaluated = false;
        String displayValue = value == null ? "" : value.toString();
        Type variableType = null;

        try {
            // The cache lookup is the only call here that throws ExecutionException, so when
            // loading fails nothing has been evaluated yet and the method returns false.
            DataField field = processDefId == null ? null
                    : processesFieldsCache.get(processDefId).get(cleanVariableName(name));

            if (field != null) {
                displayValue = displayValueBuilder.buildDisplayValue(field, value);
                variableType = variableTypeResolver.guessType(field);
                valueEvaluated = true;
            }
            else if (value instanceof String && StringUtils.isNotBlank(displayValue)) {
                if (StringUtils.equals(name, "processtype")) {
                    // For this column the value itself is a process definition id and is replaced
                    // by that process's localized name.
                    String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(displayValue);
                    displayValue = xpdl.getString(XpdlKey.forPackage(packageId)
                            .forProcess(displayValue)
                            .getKey());
                    valueEvaluated = true;
                }
                else if (StringUtils.equals(name, "procname")) {
                    // Left unevaluated, and so shown as is, when there is no placeholder token or
                    // no process definition id for the row.
                    if (displayValue.contains("process_name_mask") && StringUtils.isNotBlank(processDefId)) {
                        String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
                        String mainPart = xpdl.getString(XpdlKey.forPackage(packageId)
                                .forProcess(processDefId)
                                .forProcessNameMask()
                                .getKey());
                        displayValue = displayValue.replace("process_name_mask", mainPart);
                        valueEvaluated = true;
                    }
                }
                else if (name.equals("procstateselect")) {
                    displayValue = LanguageUtils.changeStateName(displayValue, true);
                    valueEvaluated = true;
                }
                else if (name.equals("taskstateselect")) {
                    displayValue = LanguageUtils.changeStateName(displayValue, false);
                    valueEvaluated = true;
                }
            }
            else if (value instanceof BigInteger || value instanceof Long) {
                // Zero is treated as unset and falls through to default handling, which shows "0".
                Long valueLong = value instanceof Long
                        ? ((Long) value).longValue()
                        : ((BigInteger) value).longValue();
                if (valueLong != 0) {
                    if (!name.contains("taskdeadline") && !name.contains("processdeadline")) {
                        if (name.contains("procstart") || name.contains("procfinish")
                                || name.contains("taskstart") || name.contains("taskfinish")) {
                            // Names containing "_count_" show the plain number instead of a
                            // formatted date, though the type is still DATETIME.
                            if (!name.contains("_count_")) {
                                displayValue = sdf.format(new Date(valueLong.longValue()));
                            }
                            else {
                                displayValue = valueLong.toString();
                            }
                            valueEvaluated = true;
                            variableType = Types.DATETIME;
                        }
                    }
                    else {
                        if (!name.contains("_count_")) {
                            float fTime = valueLong.floatValue();
                            if (fTime < -4000000000000L || fTime > 4000000000000L) { // czyli wartości >
                                                                                     // ±126
                                                                                     // lat;
                                displayValue = "brak";
                            }
                            else {
                                Notifications notification = new Notifications();

                                Date currTime = new Date();
                                // Free days between the deadline value and now are subtracted
                                // before converting to days: a value of 216000000 ms (2.5 days)
                                // with one free day becomes 129600000 ms, shown as "1.5".
                                float fDeadline = (currTime.getTime() - fTime);
                                long lFreeDay = notification.getFreeDayCnt((long) fDeadline, currTime.getTime());

                                fTime -= (lFreeDay * 24 * 60 * 60 * 1000);
                                fTime = fTime / 1000 / 3600 / 24;// dni
                                // Keeps two decimals: 1.2345 becomes 123.45, rounds to 123, then
                                // 1.23.
                                fTime = Math.round(fTime * 100);
                                fTime = fTime / 100;
                                displayValue = "" + fTime;
                            }
                            valueEvaluated = true;
                        }
                    }
                }
            }
        }
        catch (ExecutionException e) {
            log.error("Could not find process based on definition {}", processDefId, e);
        }

        if (!valueEvaluated) {
            return false;
        }

        // variableType stays null unless a data field or a start/finish name set it.
        result.addVariable(name, report.variableViewName(name), value, displayValue, variableType);
        return true;
    }

    /**
     * Only names prefixed "aggrfn_" change: "aggrfn_sum_amount" becomes "amount", matching the
     * underlying data field id.
     */
    private String cleanVariableName(String name) {
        if (StringUtils.isNotBlank(name) && name.startsWith("aggrfn_")) {
            name = name.replace("aggrfn_", "").replace("sum_", "").replace("avg_", "").replace("min_", "").replace("max_", "");
        }
        return name;
    }

    private boolean doubleValue(Object value) {
        return value instanceof Double || value instanceof BigDecimal || value instanceof Float;
    }

    /**
     * The "#" pattern has no grouping and allows up to 16 fraction digits, so with separator ","
     * the value 1234.5 becomes "1234,5" and BigDecimal 2.50 becomes "2,5".
     */
    private String formatDouble(Number number) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(SystemProperties.getString(DefinedSystemParameter.DECIMAL_SEPARATOR).charAt(0));
        DecimalFormat decimalFormatter = new DecimalFormat("#", otherSymbols);
        decimalFormatter.setMaximumFractionDigits(16);
        return decimalFormatter.format(number);
    }
}
