/*
 * Builds a UNION query over per-process tables that returns the selected variables side by side,
 * filling in NULL where a process lacks a variable. Each variable is mapped to the processes that
 * have it, and each such process contributes one SELECT.
 */
package com.talrarex.util.reports.sqlquery;

import com.talrarex.struts.form.AdvanceVariableForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ViewVariablesData
{
	private HashMap<String, HashSet<String>> variables = new HashMap<String, HashSet<String>>();
	private HashSet<String> processes = new HashSet<String>();

	private Variables allVariables;
	
	/**
	 * Only forms with a non-null active flag are added.
	 */
	public static ViewVariablesData viewVariablesData(ArrayList<AdvanceVariableForm> forms)
	{
		ViewVariablesData viewVariablesData = new ViewVariablesData();
		for(AdvanceVariableForm v : forms)
			if (v.getActive() != null)
				viewVariablesData.addVariable(v.getName());
		
		return viewVariablesData;
	}
	
	private ViewVariablesData()
	{
		allVariables = _Variables.instance();
	}
	
	public void addVariable(String name)
	{	
		HashSet<String> currProcesses = new HashSet<String>(allVariables.processIDs(name));
		variables.put(name, currProcesses);
		processes.addAll(currProcesses);
	}
	
	public String source(String process) {
		String select = "";
		select += "processid, '" + process + "' as processType, ";
		// Every process SELECT walks the same key set, so the columns line up for the UNION.
		for (String s : variables.keySet()) {
			if (variables.get(s).contains(process))
				select += s + ", ";
			else
				select += "NULL as " + s + ", ";
		}
		// Drops the trailing ", ".
		select = select.substring(0, select.length() - 2);
		return "select " + select + " from " + allVariables.tableName(process);
	}
	
	public String source(String process, String where)
	{
		return source(process) + " where " + where;
	}
	
	public String source()
	{
		String q="";
		for(String process : processes)
			q += "(" + source(process) + ") UNION ";
		// Drops the trailing " UNION "; with no processes the result is empty.
		if (!processes.isEmpty())
			q = q.substring(0, q.length()-7);
		return q;
	}
}
