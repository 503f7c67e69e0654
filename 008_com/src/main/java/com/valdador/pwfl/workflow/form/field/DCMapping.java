package com.valdador.pwfl.workflow.form.field;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.workflow.form.datachooser.declaration.MappingDeclaration;
import com.valdador.pwfl.workflow.process.ProcessDefinition;

public class DCMapping {
	private String dcVarId;
	private String formVarId;
	private String name;

	public DCMapping() {
	};

	/**
	 * Needs at least three entries in the order dcVarId, formVarId, name. "a;b;c" gives a, b, c; a
	 * shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public DCMapping(String[] tab) {
		this.dcVarId = tab[0];
		this.formVarId = tab[1];
		this.name = tab[2];
	}

	/**
	 * Same as the text form; the name is looked up as a key of the XPDL translations and stays as
	 * it is when there is none.
	 */
	public DCMapping(String[] tab, String variableId, ProcessDefinition pd, I18Nxpdl xpdl) {
		this(tab);
		if (name != null && xpdl != null)
			this.name = xpdl.getStringWithDefault(name, name);
	}

	public DCMapping(String mappingId, MappingDeclaration mapping, String variableId, ProcessDefinition pd,
			I18Nxpdl xpdl) {
		this(new String[] { mappingId, mapping.getVariable(), mapping.getName() }, variableId, pd, xpdl);
	}

	/**
	 * @return the dcVarId
	 */
	public String getDcVarId() {
		return dcVarId;
	}

	/**
	 * @param dcVarId the dcVarId to set
	 */
	public void setDcVarId(String dcVarId) {
		this.dcVarId = dcVarId;
	}

	/**
	 * @return the formVarId
	 */
	public String getFormVarId() {
		return formVarId;
	}

	/**
	 * @param formVarId the formVarId to set
	 */
	public void setFormVarId(String formVarId) {
		this.formVarId = formVarId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}
