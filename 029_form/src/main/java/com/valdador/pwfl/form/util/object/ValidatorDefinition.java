/*
 * Mutable holder for one parsed validator entry: the text before its opening parenthesis as the
 * classpath, and the values found between its parentheses as the parameter list.
 */
package com.valdador.pwfl.form.util.object;

import java.util.List;

public class ValidatorDefinition {
	
	private String classpath;
	private List<ValidatorParameter> parameters;
	
	public String getClasspath() {
		return classpath;
	}
	
	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}
	
	public List<ValidatorParameter> getParameters() {
		return parameters;
	}
	
	public void setParameters(List<ValidatorParameter> parameters) {
		this.parameters = parameters;
	}
	
}
