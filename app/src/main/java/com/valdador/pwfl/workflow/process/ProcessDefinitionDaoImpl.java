/*
 * Spring repository for ProcessDefinition rows with Long ids, whose whole behaviour comes from
 * HibernateEditableDao.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

@Repository
public class ProcessDefinitionDaoImpl extends HibernateEditableDao<ProcessDefinition, Long> implements ProcessDefinitionDao {
}
