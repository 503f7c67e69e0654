/*
 * Query interface for process instances, mostly searching within one process definition by index
 * values. Filters come either as IndexFilter lists or as name-to-value maps. Each form has plain,
 * sorted and paged variants, and the paged one returns a CountedResult.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.BaseFinder;
import com.valdador.pwfl.workflow.process.search.IndexFilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ProcessFinder extends BaseFinder<Process, Long> {

    /**
     * Returns only process ids, not whole processes.
     */
    List<String> findProcessIdsByIndexes(String processDefId,
            Map<String, Object> indexes);

    List<Process> findByProcessDefinitionId(String processDefinitionId);

    Set<Process> findProcessesByFileId(Long fileId);

    String findProcessIdByActivityId(String activityId);

    List<Process> findByIndexes(String processDefinitionId, List<IndexFilter> indexes,
            String... joins);

    List<Process> findByIndexes(String processDefinitionId, List<IndexFilter> indexes,
            List<Sorter> sorters, String... joins);

    /**
     * start and limit select a page; they are boxed Integers, so they may be null.
     */
    CountedResult<Process> findByIndexes(String processDefinitionId, List<IndexFilter> indexes,
            List<Sorter> sorters, Integer start, Integer limit, String... joins);

    /**
     * Map form of the filter: keys name the indexes and values give what to match.
     */
    List<Process> findByIndexes(String processDefinitionId, Map<String, Object> indexes,
            String... joins);

    List<Process> findByIndexes(String processDefinitionId, Map<String, Object> indexes,
            List<Sorter> sorters, String... joins);

    CountedResult<Process> findByIndexes(String processDefinitionId, Map<String, Object> indexes,
            List<Sorter> sorters, Integer start, Integer limit, String... joins);

    /**
     * Answers whether any process matches without returning the matches.
     */
    boolean exists(String processDefinitionId, List<IndexFilter> indexes, String... joins);

    List<String> findProcessId(String processDefinitionId, List<IndexFilter> indexes,
            String... joins);



}
