/*
 * Carries one tenant's XPDL-related rows as five lists: packages, package histories, next-version
 * entries, process definitions and counters. It also offers keyed map views of four of them, which
 * the synchronization code uses to match base rows against client rows by package id or name.
 */
package com.valdador.pwfl.tenancy.synchronization.xpdl;

import com.google.common.collect.ArrayListMultimap;
import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.NextXpdlVersion;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.Xpdl;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlCounter;
import com.valdador.pwfl.tenancy.synchronization.xpdl.data.XpdlHistory;
import com.valdador.pwfl.workflow.process.ProcessDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain holder filled through setters; each map getter iterates its list, so the matching setter
 * must have been called first.
 */
public class XpdlMapping extends SynchronizationMapping {
	private List<Xpdl> xpdls;
	private List<XpdlHistory> xpdlHistories;
	private List<NextXpdlVersion> nextXpdlVersions;
	private List<ProcessDefinition> processDefinitions;
	private List<XpdlCounter> xpdlCounters;

	public List<Xpdl> getXpdls() {
		return xpdls;
	}

	public void setXpdls(List<Xpdl> xpdls) {
		this.xpdls = xpdls;
	}

	/**
	 * Groups rows by package id, keeping every Xpdl that shares an id, one entry per stored
	 * version, in list order.
	 */
	public Map<String, Collection<Xpdl>> getXpdlsMap() {
		ArrayListMultimap<String, Xpdl> map = ArrayListMultimap.create();
		for (Xpdl xpdl : xpdls) {
			map.put(xpdl.getPackageId(), xpdl);
		}
		return map.asMap();
	}

	/**
	 * Keyed by package id through a plain HashMap, so if two entries share an id the later one in
	 * the list replaces the earlier.
	 */
	public Map<String, NextXpdlVersion> getNextXpdlVersionsMap() {
		Map<String, NextXpdlVersion> map = new HashMap<String, NextXpdlVersion>();
		for (NextXpdlVersion nxv : nextXpdlVersions) {
			map.put(nxv.getPackageId(), nxv);
		}
		return map;
	}

	/**
	 * Keyed by definition name; with duplicate names only the last definition in the list is kept.
	 */
	public Map<String, ProcessDefinition> getProcessDefinitionsMap() {
		Map<String, ProcessDefinition> map = new HashMap<String, ProcessDefinition>();
		for (ProcessDefinition pd : processDefinitions) {
			map.put(pd.getName(), pd);
		}
		return map;
	}
	
	/**
	 * Keyed by counter name; a later counter with the same name overwrites an earlier one.
	 */
	public Map<String, XpdlCounter> getXpdlCountersMap() {
		Map<String, XpdlCounter> map = new HashMap<String, XpdlCounter>();
		for (XpdlCounter counter : xpdlCounters) {
			map.put(counter.getName(), counter);
		}
		return map;
	}

	public List<XpdlHistory> getXpdlHistories() {
		return xpdlHistories;
	}

	public void setXpdlHistories(List<XpdlHistory> xpdlHistories) {
		this.xpdlHistories = xpdlHistories;
	}

	public List<NextXpdlVersion> getNextXpdlVersions() {
		return nextXpdlVersions;
	}

	public void setNextXpdlVersions(List<NextXpdlVersion> nextXpdlVersions) {
		this.nextXpdlVersions = nextXpdlVersions;
	}

	public List<ProcessDefinition> getProcessDefinitions() {
		return processDefinitions;
	}

	public void setProcessDefinitions(List<ProcessDefinition> processDefinitions) {
		this.processDefinitions = processDefinitions;
	}

	public List<XpdlCounter> getXpdlCounters() {
		return xpdlCounters;
	}

	public void setXpdlCounters(List<XpdlCounter> xpdlCounters) {
		this.xpdlCounters = xpdlCounters;
	}

}
