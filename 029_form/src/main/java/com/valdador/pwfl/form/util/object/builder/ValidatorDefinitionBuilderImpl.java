/*
 * Parses a semicolon-separated validator string such as "a.B(x, y);c.D()" into definitions. In
 * each segment, the text up to the first "(" becomes the trimmed classpath. The comma-separated
 * text inside the first pair of parentheses becomes trimmed parameter ids. Segments without "(" or
 * with a blank name are dropped.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ValidatorDefinition;
import com.valdador.pwfl.form.util.object.ValidatorParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@Builder("validatorDefinitionBuilder")
public class ValidatorDefinitionBuilderImpl implements ValidatorDefinitionBuilder {
	
	private Pattern classpathPattern;
	private Pattern parametersPattern;
	
	public ValidatorDefinitionBuilderImpl() {
		// \A anchors at the start of the segment and the lazy group stops at the first "(", so
		// "a.B(x)" yields "a.B"; a segment with no "(" finds no match.
		classpathPattern = Pattern.compile("\\A(.*?)\\(");
		parametersPattern = Pattern.compile("\\((.*?)\\)");
	}
	
	public List<ValidatorDefinition> build(String validators) {
		List<ValidatorDefinition> definitions = new ArrayList<>();
		// A null argument throws NullPointerException here.
		for (String oneSplit : validators.split(";")) {
			String classpath = buildClasspath(oneSplit);
			// Empty or whitespace-only names, as in " (x)", are skipped so that only named
			// validators are returned.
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
		return StringUtils.EMPTY;
	}
	
	private ValidatorDefinition buildDefinition(String oneSplit, String classpath) {
		ValidatorDefinition definition = new ValidatorDefinition();
		definition.setClasspath(StringUtils.trim(classpath));
		definition.setParameters(buildParameters(oneSplit));
		return definition;
	}
	
	private List<ValidatorParameter> buildParameters(String oneSplit) {
		List<ValidatorParameter> parameters = new ArrayList<>();
		Matcher matcher = parametersPattern.matcher(oneSplit);
		if (matcher.find()) {
			String params = matcher.group(1);
			// Missing or blank parentheses give an empty list rather than one empty parameter, yet
			// "x, ,y" still yields an empty-string id in the middle.
			if (StringUtils.isNotBlank(params)) {
				for (String oneParamSplit : params.split(",")) {
					parameters.add(buildParameter(oneParamSplit));
				}
			}
		}
		return parameters;
	}
	
	private ValidatorParameter buildParameter(String oneParamSplit) {
		ValidatorParameter parameter = new ValidatorParameter();
		parameter.setId(StringUtils.trim(oneParamSplit));
		return parameter;
	}
}
