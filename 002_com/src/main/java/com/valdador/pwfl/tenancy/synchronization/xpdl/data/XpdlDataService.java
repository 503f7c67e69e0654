/*
 * Gathers reads, saves and deletes for package rows, history rows, next-version rows, counters and
 * process definitions behind one service. Every public method runs in a Spring transaction, and
 * which database it touches is not chosen here. getAllXpdlIdWithVersions condenses the package
 * rows into a map from package id to its versions for comparison.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl.data;

import com.google.common.collect.ArrayListMultimap;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessDefinitionDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class XpdlDataService {
	
	@Autowired
	private XpdlDao xpdlDao;
	@Autowired
	private XpdlHistoryDao xpdlHistoryDao;
	@Autowired
	private NextXpdlVersionDao nextXpdlVersionDao;
	@Autowired
	private ProcessDefinitionDao pdDao;
	@Autowired
	private XpdlCounterDao xpdlCounterDao;
	@Autowired
	private QueryExecutor queryExecutor;

	public List<Xpdl> getAllXpdls() {
		return xpdlDao.getAll();
	}

	public List<XpdlHistory> getAllXpdlHistories() {
		return xpdlHistoryDao.getAll();
	}

	public List<NextXpdlVersion> getAllNextXpdlVersions() {
		return nextXpdlVersionDao.getAll();
	}

	public List<ProcessDefinition> getAllProcessDefinitions() {
		return pdDao.getAll();
	}

	public List<XpdlCounter> getAllXpdlCounters() {
		return xpdlCounterDao.getAll();
	}

	public NextXpdlVersion getNextXpdlVersion(String packageId) {
		return nextXpdlVersionDao.getByField("packageId", packageId);
	}

	public void saveXpdl(Xpdl xpdl) {
		xpdlDao.save(xpdl);
	}

	public void saveXpdlHistory(XpdlHistory xpdlHistory) {
		xpdlHistoryDao.save(xpdlHistory);
	}

	public void saveNextXpdlVersion(NextXpdlVersion nextXpdlVersion) {
		nextXpdlVersionDao.save(nextXpdlVersion);
	}

	public void saveProcessDefinition(ProcessDefinition processDefinition) {
		pdDao.save(processDefinition);
	}

	public void saveXpdlCounter(XpdlCounter xpdlCounter) {
		xpdlCounterDao.save(xpdlCounter);
	}

	public void deleteXpdl(Xpdl xpdl) {
		xpdlDao.delete(xpdl);
	}

	/**
	 * Deletes the history row matching both package id and version, and does nothing when none
	 * matches.
	 */
	public void deleteXpdlHistory(String packageId, Long version) {
		DetachedCriteria dc = DetachedCriteria.forClass(XpdlHistory.class);
		dc.add(Restrictions.eq("packageId", packageId));
		dc.add(Restrictions.eq("version", version));
		XpdlHistory xpdlHistory = xpdlHistoryDao.findOne(dc);
		if (xpdlHistory != null) {
			deleteXpdlHistory(xpdlHistory);
		}
	}
	
	public void deleteXpdlHistory(XpdlHistory xpdlHistory) {
		xpdlHistoryDao.delete(xpdlHistory);
	}

	/**
	 * Issues one bulk HQL delete of every process definition row without loading the entities
	 * first.
	 */
	public void deleteAllProcessDefinitions() {
		queryExecutor.createQuery("delete from ProcessDefinition").executeUpdate();
	}

	public void deleteNextXpdlVersion(NextXpdlVersion nextXpdlVersion) {
		nextXpdlVersionDao.delete(nextXpdlVersion);
	}

	/**
	 * Keeps duplicates and row order: rows (A,1), (A,2), (B,1) give {A=[1, 2], B=[1]}. Only ids
	 * with at least one row appear. The result is a live view of the multimap, so callers can
	 * remove packages and versions from it.
	 */
	public Map<String, Collection<Long>> getAllXpdlIdWithVersions() {
		ArrayListMultimap<String, Long> map = ArrayListMultimap.create();
		for (Xpdl xpdl : getAllXpdls()) {
			map.put(xpdl.getPackageId(), xpdl.getVersion());
		}
		return map.asMap();
	}

	public void deleteProcessDefinition(ProcessDefinition pd) {
		pdDao.delete(pd);	
	}

	public void deleteXpdlCounter(XpdlCounter xpdlCounter) {
		xpdlCounterDao.delete(xpdlCounter);		
	}

}
