package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ClassDefinition;

import java.util.List;

/**
 * Each definition has the form classpath(param1, param2), and definitions are separated by
 * semicolons.
 */
public interface ClassDefinitionBuilder {
	
	/**
	 * <p> Transform semicolon-separated class definitions string to list of ClassDefinition objects. </p>
	 * <p> If classDefinitions parameter is <b>empty string</b>, empty list is returned. </p>
	 * @param classDefinitions semicolon-separated string with class definitions
	 * @return list of ClassDefinition objects
	 */
	List<ClassDefinition> build(String classDefinitions);

}
