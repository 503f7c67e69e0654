package com.valdador.pwfl.workflow.process.internal;

import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The process types by process definition, read once each until invalidated (packages loaded).
 */
@Component
public class ProcessTypeCache {

    @Autowired
    private ProcessService processService;

    private final Map<String, ProcessType> types = new ConcurrentHashMap<>();

    /** The process type of the definition; one with the definition's id alone when no package holds it. */
    public ProcessType get(String processDefId) {
        return types.computeIfAbsent(processDefId, id -> {
            List<ProcessType> found = processService.getProcessTypesForProcessDefIds(List.of(id));
            if (!found.isEmpty()) {
                return found.get(0);
            }
            ProcessType type = new ProcessType();
            type.setProcessDefId(id);
            return type;
        });
    }

    public void invalidateAll() {
        types.clear();
    }
}
