/*
 * Maps workflow history variables into history DTOs for display. The list method converts each
 * variable in input order through the single-item method. Each DTO copies the process and activity
 * keys, name, start and finish times, performer, status and subflow data. It also gets a key from
 * the injected ShaKey, built from the subflow process id when there is one and from the activity
 * key otherwise. A failure anywhere in the copy is logged rather than thrown, so the caller always
 * gets a DTO back, though possibly only partly filled.
 */
package com.valdador.pwfl.form.dto.history.builder;

import com.talrarex.util.HistoryVariable;
import com.valdador.pwfl.form.dto.history.HistoryDto;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.util.ShaKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("historyDtoBuilder")
public class HistoryDtoBuilderImpl implements HistoryDtoBuilder {

    public static final Logger log = Logger.getLogger(HistoryDtoBuilderImpl.class);

    @Autowired
    private ShaKey key;

    @Override
    public List<HistoryDto> build(List<HistoryVariable> historyVariables) {
        List<HistoryDto> dtos = new ArrayList<>();
        // A null or empty input yields an empty list.
        if (CollectionUtils.isNotEmpty(historyVariables)) {
            for (HistoryVariable historyVariable : historyVariables) {
                dtos.add(build(historyVariable));
            }
        }
        return dtos;
    }

    @Override
    public HistoryDto build(HistoryVariable historyVariable) {
        HistoryDto dto = new HistoryDto();
        // Any exception stops the copying at the failing field, so fields after it stay unset on
        // the returned DTO.
        try {
        dto.setProcessId(historyVariable.getProcessKey());
        dto.setActivityId(historyVariable.getActivityKey());
        dto.setActivityName(historyVariable.getActivityName());
        dto.setStartDate(historyVariable.getActivityCreateTime());
        dto.setFinishDate(historyVariable.getActivityFinishTime());
        dto.setPerformer(historyVariable.getActivityPerformer());
        dto.setStatus(historyVariable.getViewState());
        dto.setIsSubflow(historyVariable.isSubflow());
        dto.setSubflowProcessId(historyVariable.getSubflowProcessId());
        dto.setKey(getKey(historyVariable));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return dto;
    }

    private String getKey(HistoryVariable historyVariable) throws BaseException {
        // A subflow entry is keyed by its subflow process id, and a plain activity by its activity
        // key.
        String toEncode = historyVariable.getSubflowProcessId() == null ? historyVariable.getActivityKey() : historyVariable.getSubflowProcessId();
        return key.get(toEncode);
    }

}
