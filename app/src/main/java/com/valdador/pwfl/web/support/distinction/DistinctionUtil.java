package com.valdador.pwfl.web.support.distinction;

import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.distinction.DistinctionMapper;
import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.distinction.dto.DistinctionDto;
import com.valdador.pwfl.util.SpringContext;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/**
 * The distinctions of search results: a row meets a distinction when its process's variable holds
 * the distinction's value, or, with a second value, lies between the two (as numbers where both are).
 */
public final class DistinctionUtil {

    private DistinctionUtil() {
    }

    /** The distinctions of the view (by its id). */
    public static List<DistinctionDto> getDistinctions(String viewId) {
        DistinctionMapper mapper = SpringContext.getBean(DistinctionMapper.class);
        return SpringContext.getBean(VariableDistinguishService.class).getVariableDistinguishTablesForView(Long.valueOf(viewId))
                .stream().map(mapper::toDistinctionDto).toList();
    }

    /** Adds to each result the distinctions it meets. */
    public static void distinguishValues(List<AdvanceSearchResult> results, List<DistinctionDto> distinctions) {
        for (AdvanceSearchResult result : results) {
            WfProcess process = SharkEngineManager.getInstance().getProcess(result.getProcessId());
            if (process == null) {
                continue;
            }
            for (DistinctionDto distinction : distinctions) {
                Object value = process.getContext().get(distinction.getVariableId());
                if (value != null && meets(value.toString(), distinction)) {
                    result.getDistinctions().add(distinction);
                }
            }
        }
    }

    private static boolean meets(String value, DistinctionDto distinction) {
        String from = distinction.getVariableValue();
        String to = distinction.getVariableValue2();
        if (StringUtils.isBlank(to)) {
            return Objects.equals(value, from);
        }
        if (NumberUtils.isCreatable(value) && NumberUtils.isCreatable(from) && NumberUtils.isCreatable(to)) {
            BigDecimal number = new BigDecimal(value);
            return number.compareTo(new BigDecimal(from)) >= 0 && number.compareTo(new BigDecimal(to)) <= 0;
        }
        return value.compareTo(from) >= 0 && value.compareTo(to) <= 0;
    }
}
