package com.valdador.pwfl.core.function.annotation;

import com.valdador.pwfl.core.function.Function.FunctionAccessibility;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Its simple name matches the Function interface in the parent package, so files using both must
 * qualify one of them. RUNTIME retention keeps it visible to reflection at run time; a shorter
 * retention would drop it. It applies only to methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Function {
	
	/**
	 * [Optional] Function name
	 * <p/>
	 * If not specified name will be created by grouping function group and method name.<br/>
	 * Name of the function will be created by transforming function method name to snake case and adding to it function group.<br/>
	 * e.g. if Function has group name "example" and function method name is sayHello
	 * name of the function will be: <b>example.say_hello</b>
	 * <p/>
	 * Function name should comply with the following rules:
	 * <ul>
	 * <li>Only snake case name allowed</li>
	 * <li>A parts of the full name should be separated with ".", full name should start with namespace
	 * but never end with "." (period / dot)</li> 
	 * </ul>
	 */
	String value() default "";

	/**
	 * [Optional] Function is accessed from process script and has ProcessContext as first parameter.
	 */
	boolean context() default false;
	
	/**
	 * [Optional] Defines where Function can be evaluated - possible values are:
	 * <ul>
	 * <li>On the server side only
	 * <li>In the Browser only
	 * <li>In both environments: Server and Browser
	 * </ul> 
	 * Default is {@link FunctionAccessibility#ALL}.
	 */
	FunctionAccessibility accessibility() default FunctionAccessibility.ALL;

}
