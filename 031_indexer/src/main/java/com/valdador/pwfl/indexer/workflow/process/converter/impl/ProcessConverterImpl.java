/*
 * Builds the indexed model of a workflow process. The variable converter supplies the header and
 * variable-set variables, and buildProcessDetails supplies the remaining fields. The details come
 * from the process and its definition, plus per-language name and description maps from
 * translation rows. The initiator's username is turned into a user id through a cache. The
 * class-level @Transactional makes each public method run inside a Spring transaction.
 */
package com.valdador.pwfl.indexer.workflow.process.converter.impl;

import com.valdador.plugin.framework.service.Provides;
import com.valdador.pwfl.administration.user.UserIdCache;
import com.valdador.pwfl.indexer.workflow.process.converter.ProcessConverter;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessDetails;
import com.valdador.pwfl.indexer.workflow.process.model.ProcessModel;
import com.valdador.pwfl.indexer.workflow.variable.converter.VariableValueConverter;
import com.valdador.pwfl.indexer.workflow.variable.finder.model.ProcessVariables;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessTranslationService;
import com.valdador.pwfl.workflow.process.ProcessTranslationTable;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
@Provides(ProcessConverter.class)
public class ProcessConverterImpl implements ProcessConverter {

    @Autowired
    private ProcessTranslationService processTranslationService;

    @Autowired
    private VariableValueConverter variableValueConverter;

    @Autowired
    private UserIdCache userIdCache;

    @Override
    public ProcessModel convert(Process process, String indexingId) {
        // The variables are read from the same process before its details are built.
        ProcessVariables processVariables = variableValueConverter.buildProcessVariableValues(process);

        return ProcessModel.builder()
                .processDetails(buildProcessDetails(process))
                .headerVariables(processVariables.getHeaderVariables())
                .variableSetVariables(processVariables.getVariableSetVariables())
                .indexingId(indexingId)
                .build();
    }

    @Override
    public ProcessModel convert(Process process) {
        // Without an indexing id, the model's indexingId is null.
        return convert(process, null);
    }

    @Override
    public ProcessDetails buildProcessDetails(Process process) {
        ProcessDefinition processDefinition = process.getProcessDefinition();
        // The translation rows are fetched once and reused for both the name map and the
        // description map.
        List<ProcessTranslationTable> translations = processTranslationService.getByProcessId(process.getProcessId());
        return ProcessDetails.builder()
                .processId(process.getProcessId())
                .packageId(processDefinition.getPackageId())
                .processDefId(processDefinition.getProcessDefinitionId())
                .packageVersion(processDefinition.getProcessDefinitionVersion())
                .name(getProcessNameTranslationMap(translations))
                .description(getProcessDescriptionTranslationMap(translations))
                .state(process.getState())
                .createdDate(process.getCreatedTime())
                .startedDate(process.getStartedTime())
                .endDate(process.getLastStateTime())
                .deadlineDate(process.getLimitTime())
                .initiatorId(userIdCache.getUserIdByUsername(process.getResourceRequesterId()))
                .version(process.getObjectVersion())
                .build();
    }

    /**
     * Collectors.toMap throws IllegalStateException when two rows share a language, for example
     * two "en" rows. It also throws NullPointerException for a null name.
     */
    private Map<String, String> getProcessNameTranslationMap(List<ProcessTranslationTable> translations) {
        return translations.stream()
                .collect(Collectors.toMap(
                        ProcessTranslationTable::getLanguage,
                        ProcessTranslationTable::getName
                ));
    }

    /**
     * Same rules as the name map: a repeated language or a null description throws.
     */
    private Map<String, String> getProcessDescriptionTranslationMap(List<ProcessTranslationTable> translations) {
        return translations.stream()
                .collect(Collectors.toMap(
                        ProcessTranslationTable::getLanguage,
                        ProcessTranslationTable::getDescription
                ));
    }
}
