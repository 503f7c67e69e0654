/*
 * Rebuilds a stored advanced-search view. It loads the view's variables, builds the search SQL
 * from those not marked extra, and validates it through ViewQuery. Each column's type comes from
 * the workflow process definition that declares the variable, and otherwise from the type
 * ViewQuery derived from the database. Only variables whose active flag is "on" become visible
 * columns, keyed by lower-cased name. save stores nothing and returns -1.
 */
package com.talrarex.util.reports.view;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.SharkFunctions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class _SearchView implements View {

	private long id;
	private String user;
	private Map<String, String> variableNames;
	private ViewQuery vQuery;
	private static Logger log = Logger.getLogger(_SearchView.class);
	
	public _SearchView(long viewId, String userName) throws SQLException {
		this.id = viewId;
		this.user = userName;
		
		DBManagement dbm = new DBManagement();
		ArrayList<AdvanceVariableForm> avf = new ArrayList<AdvanceVariableForm>();
		ArrayList<AdvanceSearchVariableTable> asv = dbm.GetAllAdvanceSearchVariableInView(Long.toString(this.id));
		
		//TWORZENIE QUERY
		for(AdvanceSearchVariableTable v : asv) {
			// Extra variables are left out of both the query and the view names.
			if(!v.isExtra())
				avf.add(new AdvanceVariableForm(v));
		}
		
		AdvanceVariableForm[] avcArray = new AdvanceVariableForm[avf.size()];
		
		// The sort type of every variable is cleared before the forms reach the query builder.
		for(AdvanceVariableForm variable : avf) {
			variable.setSortType(null);
		}
		
		String sql = dbm.getAdavanceProcessSearchQuery(avf.toArray(avcArray),user, false);
		this.vQuery = new ViewQuery(sql);
		
		//PYTANIA O TYPY KOLUMN
		String sProcessDefId = avf.stream().filter(v -> "procDefId".equalsIgnoreCase(v.getName())).map(AdvanceVariableForm::getValue).findFirst().orElse(null);

		//Odnalezienie wlasciwego WorkflowProcess po processDefId
		WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
		
		HashMap<String, String> nametype = new HashMap<>();
		
		// The key set is copied before the loop because the map behind it is replaced at the end.
		String[] keys = new String[this.vQuery.variableSet().size()];
		keys = this.vQuery.variableSet().toArray(keys);
		
		//Typ z definicji procesu, a gdy go brak - typ wyznaczony z zapytania
		for(int i=0; i<keys.length; i++) {
			String id = keys[i];
			// For example, a process type "DATETIME" contains "DATE", so it becomes "date" and is
			// stored here as "DATE".
			String type = getVarTypeForVarId(wp, id);
			if(type != null)
				nametype.put(id, type.toUpperCase());
			else
				this.vQuery.type(id).ifPresent(deductedType -> nametype.put(id, deductedType));
		}
		
		// Replaces ViewQuery's map, so later type lookups see the merged result.
		this.vQuery.setNamesTypes(nametype);
		
		//NAZWY W WIDOKU
		this.variableNames = new LinkedHashMap<String, String>();
		for(AdvanceVariableForm v : avf) {
			try {
				// The active check ignores case. An exception for one variable, such as one caused
				// by a null name, is logged, and only that variable is skipped.
				if(StringUtils.equalsIgnoreCase(v.getActive(),"on")) {
					this.variableNames.put(v.getName().toLowerCase(), v.getViewname());
				}
			}catch(Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Takes the basic type of the process data field, and a SUBTYPE extended attribute overrides
	 * it. Any type containing DATE/date becomes "date" and any containing AMOUNT/amount becomes
	 * "float"; AMOUNT wins when both appear. Other values outside string/date/float/integer become
	 * "string", for example "BOOLEAN" becomes "string". It returns null when the process, id,
	 * field or type is missing. On an exception it logs and returns whatever value had been set so
	 * far.
	 */
	private static String getVarTypeForVarId(WorkflowProcess wp, String sID) {
		String sType = null;
		
		try {
			if(wp!=null&&sID!=null) {
				DataField dataField = wp.getDataField(sID);

				if(dataField!=null) {
					DataType dataType = dataField.getDataType();

					if(dataType!=null) {
						sType = dataType.getDataTypes().getBasicType().getType();
					}

					ExtendedAttributes extAttrs = dataField.getExtendedAttributes();

					if(extAttrs!=null) {
						ExtendedAttribute oneExtAttr = extAttrs
								.getFirstExtendedAttributeForName("SUBTYPE");

						if(oneExtAttr!=null) {
							String subType = oneExtAttr.getVValue();

							if(subType!=null) {
								sType = subType;
							}
						}
					}

				}
			}

			if(sType!=null) {
				if(sType.contains("DATE")||sType.contains("date")) {
					sType = "DATE";
				}

				if(sType.contains("AMOUNT")||sType.contains("amount")) {
					sType = "FLOAT";
				}

				sType = sType.toLowerCase();

				if(!sType.equalsIgnoreCase("string")&&!sType.equalsIgnoreCase("date")&&!sType.equalsIgnoreCase("float")&&!sType.equalsIgnoreCase("integer")) {
					sType="string";
				}

			}

		}
		catch(Exception e) {
			log.error(e.getMessage(), e);
		}

		return sType;
	}
	
	@Override
	public String toSQL() {
		return this.vQuery.toSQL();
	}

	@Override
	public int size() {
		// Counts only active variables, not every query column.
		return this.variableNames.size();
	}

	@Override
	public long save(String reportName) {
		return -1L;
	}

	@Override
	public Map<String, String> variableViewNames() {
		return this.variableNames;
	}

	@Override
	public String type(String name) {
		// Unlike _SQLView, an untyped column gives null here, not "STRING".
		return this.vQuery.type(name).orElse(null);
	}

	@Override
	public void populate(ReportVariableForm[] reportVariableForm) {
		// The same precondition as _SQLView.populate applies: the first slot must exist, and the
		// array must hold every active variable.
		if(reportVariableForm[0] != null && reportVariableForm[0].getName() != null && !reportVariableForm[0].getName().equals(""))
            return; //already populated
		
		int i = 0;
		for(String name: this.variableNames.keySet()) {
    		ReportVariableForm v = new ReportVariableForm();
    		v.setName(name);
    		v.setViewname(this.variableNames.get(name));
    		v.setActive("on");
    		reportVariableForm[i++] = v;
		}
	}

	@Override
	public long id() {
		return id;
	}
	
}
