/*
 * Reads, adds, updates and deletes data file sync configurations through the current Hibernate
 * session, with each public method in a Spring transaction.
 */
package com.valdador.pwfl.plannedtask.datafilesync;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the configurations of the synchronization of data files.
 */
@Service
@Transactional
public class DataFileSyncConfigurationService {

	@Autowired
	private SessionFactory sessionFactory;

	@SuppressWarnings("unchecked")
	public List<DataFileSyncConfiguration> findAll() {
		// The result is sorted by name in ascending order.
		return sessionFactory.getCurrentSession().createCriteria(DataFileSyncConfiguration.class).addOrder(Order.asc("name")).list();
	}

	public DataFileSyncConfiguration addConfiguration(DataFileSyncConfiguration configuration) {
		// Clearing the id makes save insert a new row with a sequence id, even when the caller
		// sent an id.
		configuration.setId(null);
		sessionFactory.getCurrentSession().save(configuration);
		return configuration;
	}

	public DataFileSyncConfiguration updateConfiguration(Long id, DataFileSyncConfiguration configuration) {
		// The id argument wins over any id in the passed object. merge copies its state onto the
		// persistent instance and returns that instance, not the argument.
		configuration.setId(id);
		return (DataFileSyncConfiguration) sessionFactory.getCurrentSession().merge(configuration);
	}

	public void deleteConfiguration(Long id) {
		// load gives a reference to the row by id, and delete removes that row within the same
		// session.
		sessionFactory.getCurrentSession().delete(sessionFactory.getCurrentSession().load(DataFileSyncConfiguration.class, id));
	}
}
