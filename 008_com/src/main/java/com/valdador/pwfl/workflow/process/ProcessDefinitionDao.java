package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.BaseDao;

/**
 * Interface dla zachowac dostep do bazy danych definicji procesu
 */
public interface ProcessDefinitionDao extends BaseDao<ProcessDefinition, Long> {

}
