/*
 * Carries a task's description and its parameter list as plain properties, with Lombok generating
 * accessors and Jackson leaving null properties out of JSON. toString() renders a method-like
 * signature, and simpleClassName() shortens JVM-style class names for the task class and each
 * parameter type.
 */
package com.valdador.pwfl.administration.scheduledtask;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ScheduledTaskMethodDto {

    private String name;

    private String className;

    private String returns;

    private String annotationName;

    private String annotationDesc;

    private String category;

    private Boolean isComponent = false;

    private String componentTaskId;

    private Boolean deprecated;

    private Boolean cancelable;

    private List<Parameter> parameters = new ArrayList<>();

    @Override
    public String toString() {
	// For class "com.example.Job", name "execute", and parameters "java.lang.String" at position 0
	// and "[Ljava.lang.String;" at position 1, this gives "Job#execute(String, String[])".
	return simpleClassName(className) + "#" + name +
	    parameters.stream()
		      .sorted(Comparator.comparing(Parameter::getPosition))
		      .map(Parameter::toString)
		      .collect(Collectors.joining(", ", "(", ")"));
    }

    public static String simpleClassName(String className) {
	if (className == null) {
	    return "(null)";
	}

	// Every '[' in the name counts as one array dimension, and that many leading characters are
	// cut off, so "[[Ljava.lang.String;" gives 2 and "Ljava.lang.String;".
	int arrayDimensions = (int) className.chars()
	                                     .filter(c -> c == '[')
					     .count();
	String rawClassName = className.substring(arrayDimensions);
	
	// The L...; wrapper is removed only when both ends are present.
	if (rawClassName.startsWith("L") && rawClassName.endsWith(";")) {
	    rawClassName = rawClassName.substring(1, rawClassName.length() - 1);
	}
	// With no dot, lastIndexOf gives -1 and the whole name is kept.
	String simpleClassName = rawClassName.substring(1 + rawClassName.lastIndexOf("."));
	
	StringBuilder simpleClassNameBuilder = new StringBuilder(simpleClassName);
	for (int i = 0; i < arrayDimensions; i++) {
	    simpleClassNameBuilder.append("[]");
	}
	return simpleClassNameBuilder.toString();
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Parameter {

	private Integer position;

	private String type;

	private String fieldType;

	private String annotationName;

	private String annotationDesc;

	private String componentParameterId;

	private Boolean isOptional = false;
	
	private Object defaultValue;

	@Override
	public String toString() {
	    return simpleClassName(type);
	}
    }
}
