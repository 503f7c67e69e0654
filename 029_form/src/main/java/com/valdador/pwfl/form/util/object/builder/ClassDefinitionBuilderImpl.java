/*
 * Parses a semicolon-separated list of entries shaped like name(param, param) into ClassDefinition
 * objects, each with a trimmed name and one ParameterDefinition per comma-separated parameter.
 * build splits the input and buildClasspath extracts the text before the first parenthesis. Only
 * entries with a non-blank name go on to buildDefinition, which trims the name and has
 * buildParameters read the first parenthesised group.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ClassDefinition;
import com.valdador.pwfl.form.util.object.ParameterDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@Builder("classDefinitionBuilder")
public class ClassDefinitionBuilderImpl implements ClassDefinitionBuilder {
	
	/**
	 * Lazily matches from the very start of the entry up to the first "(", so an entry without "("
	 * has no match and is skipped.
	 */
	private Pattern classpathPattern = Pattern.compile("\\A(.*?)\\(");
	/**
	 * The lazy group stops at the first ")" after the first "(", so only that first parenthesised
	 * span is read.
	 */
	private Pattern parametersPattern = Pattern.compile("\\((.*?)\\)");

	@Override
	public List<ClassDefinition> build(String classDefinitions) {
		List<ClassDefinition> definitions = new ArrayList<ClassDefinition>();
		// Example: "a.B(x, y); c.D()" gives a.B with parameters x and y, then c.D with none, while
		// a part such as " (x)" or "c.D" is dropped.
		for (String oneSplit : classDefinitions.split(";")) {
            String classpath = buildClasspath(oneSplit);
            if (StringUtils.isNotBlank(classpath)) {
            	definitions.add(buildDefinition(oneSplit, classpath));
            }
        }
		return definitions;
	}
	
	private String buildClasspath(String oneSplit) {
        Matcher matcher = classpathPattern.matcher(oneSplit);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return "";
	}
	
	private ClassDefinition buildDefinition(String oneSplit, String classpath) {
		ClassDefinition definition = new ClassDefinition();
		definition.setClasspath(StringUtils.trim(classpath));
		definition.setParameters(buildParameters(oneSplit));
		return definition;
	}

	private List<ParameterDefinition> buildParameters(String oneSplit) {
		List<ParameterDefinition> parameters = new ArrayList<ParameterDefinition>();
		Matcher matcher = parametersPattern.matcher(oneSplit);
		if (matcher.find()) {
			String params = matcher.group(1);
			// Empty or blank parentheses give no parameters, but an empty piece such as the middle
			// of "x,,y" still becomes a parameter whose trimmed id is empty.
			if (StringUtils.isNotBlank(params)) {
				for (String oneParamSplit : params.split(",")) {
					parameters.add(buildParameter(oneParamSplit));
				}
			}
		}
		return parameters;
	}

	private ParameterDefinition buildParameter(String oneParamSplit) {
		ParameterDefinition parameter = new ParameterDefinition();
		parameter.setId(StringUtils.trim(oneParamSplit));
		return parameter;
	}

}
