/*
 * Presents a user-written SQL query as a view. The query is wrapped in a ViewQuery, so
 * construction throws SQLException when validation fails. Each result column is shown under its
 * own name. The view can be stored as a private user search view. The id passed in decides whether
 * save inserts or updates the stored view.
 */
package com.talrarex.util.reports.view;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.ReportVariableForm;
import com.valdador.pwfl.view.ViewAccessLevel;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class _SQLView implements View {

	private Map<String, String> variables;
	private ViewQuery viewQuery;
	private String user;
	private DBManagement dbm;
	private long id;
	
	public _SQLView(String sqlQuery, String userName, long id) throws SQLException {
		this.viewQuery = new ViewQuery(sqlQuery);
		// Built on first use by variableViewNames, which size and populate both go through.
		this.variables = null;
		this.user = userName;
		this.dbm = new DBManagement();
		this.id = id;
	}
	
	public int size() {
		return variableViewNames().size();
	}
	
	public String toSQL() {
		return this.viewQuery.toSQL();
	}
	
	/**
	 * Persists in database and returns the view id
	 */
	public long save(String reportName) {
		UserSearchViewTable table = new UserSearchViewTable("_aux_view_" + reportName,
				"", ViewAccessLevel.PRIVATE, "SQLQuery", "_aux_" + user,
				this.viewQuery.toSQL());
		
		// An id of -1 marks a view that is not stored yet; the returned id is kept, so a later
		// save updates instead of inserting again.
		if(id==-1L)
			this.id = dbm.addUserSearchView(table);
		else {
			table.setId(id);
			this.id = dbm.changeUserSearchView(table);
		}
		
		return this.id;
	}
	
	public Map<String, String> variableViewNames() {
		if(variables == null) {
			// A LinkedHashMap keeps the column order of ViewQuery's key set, and populate fills
			// the form slots in that order.
			variables = new LinkedHashMap<>();
			
			for(String name: this.viewQuery.variableSet())
				variables.put(name, name);
		}
		
		return variables;
	}
	
	public void populate(ReportVariableForm[] rvf) {
		// rvf must have at least one slot and room for every column. A non-empty name in the first
		// slot means the array was filled earlier, so it is left unchanged.
		if(rvf[0] != null && rvf[0].getName() != null && !rvf[0].getName().equals(""))
		    return; //already populated
		
		int i = 0;
		for(String name: this.variableViewNames().keySet()) {
    		ReportVariableForm v = new ReportVariableForm();
    		v.setName(name);
    		// variables is already set here by the variableViewNames call in the loop header.
    		v.setViewname(this.variables.get(name));
    		v.setActive("on");
    		rvf[i++] = v;
		}
	}
	
	public String type(String name) {
		// A column with no known type is treated as "STRING".
		return this.viewQuery.type(name).orElse("STRING");
	}
	
	public long id() {
		return id;
	}

}
