package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.springframework.stereotype.Repository;

/**
 * The activities' rows (pm_activities), mapped by ActivityEntity.
 */
@Repository
public class ActivityDaoImpl extends HibernateEditableDao<Activity, Long> implements ActivityDao {

	{
		type = ActivityEntity.class;
	}
}
