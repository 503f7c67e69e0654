package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.EditableDao;

/**
 * Interface dla zachowac dostep do bazy danych definicji procesu
 */
public interface ProcessDefinitionDao extends EditableDao<ProcessDefinition, Long> {

}
