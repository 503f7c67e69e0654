/*
 * Adapts FormTemplateService for the workflow process summary. Path building is passed through
 * unchanged. Parsing first reads a full FormTemplate, then copies it into a
 * ProcessSummaryFormTemplate: each Row becomes a ProcessSummaryFormRow that keeps the row's pack
 * value and reduces each item to its id and type. Rows and items stay in template order.
 */
package com.valdador.pwfl.form.service;

import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Row;
import com.valdador.pwfl.workflow.summary.form.ProcessSummaryFormItem;
import com.valdador.pwfl.workflow.summary.form.ProcessSummaryFormRow;
import com.valdador.pwfl.workflow.summary.form.ProcessSummaryFormTemplate;
import com.valdador.pwfl.workflow.summary.form.ProcessSummaryFormTemplateService;

import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessSummaryFormTemplateServiceImpl implements ProcessSummaryFormTemplateService {

    @Autowired
    private FormTemplateService formTemplateService;

    @Override
    public String buildFormTemplateFilePath(org.enhydra.shark.xpdl.elements.Package wpPackage, String processDefId, String activityDefId) {
        return formTemplateService.buildFormTemplateFilePath(wpPackage, processDefId, activityDefId);
    }

    @Override
    public ProcessSummaryFormTemplate parseFormTemplate(Reader reader) throws MarshalException, ValidationException {
        FormTemplate formTemplate = formTemplateService.parseFormTemplate(reader);

        // Rows are collected into a LinkedList in template order, so a template with no rows
        // yields an empty summary rather than null.
        List<ProcessSummaryFormRow> rows = formTemplate.getRows().stream()
                .map(this::convertRow)
                .collect(Collectors.toCollection(LinkedList::new));

        return new ProcessSummaryFormTemplate(rows);
    }

    private ProcessSummaryFormRow convertRow (Row row) {

        // Only the id and type of each item are copied; no other item data reaches the summary.
        List<ProcessSummaryFormItem> coreItems = row.getItems().stream()
                .map(item -> new ProcessSummaryFormItem(item.getId(), item.getType()))
                .collect(Collectors.toCollection(LinkedList::new));

        return new ProcessSummaryFormRow(row.getPack(), coreItems);
    }
}
