/*
 * Data access for ProcessData rows. It adds lookup of one row by its three-name key and of all
 * rows for a process definition.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;
import java.util.Optional;

public interface ProcessDataDao extends EditableDao<ProcessData, Long> {

    Optional<ProcessData> findProcessData(String processTypeName, String taskTypeName, String processFieldName);

    List<ProcessData> findAllProcessDataByProcessDefId(String processDefId);

}
