package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityForm;
import com.valdador.pwfl.form.util.object.ClassDefinition;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

/**
 * Each returned parameter keeps its id, and the array follows the order of
 * definition.getParameters().
 */
public interface CustomParameterTableBuilder {
	
	/**
	 * <p>Build CustomParameter array from variables defined in {@link ClassDefinition}.</p>
	 * <p>Value from variables map is seek first. If the key is not there, the value of activityContext map is get and assigned accordingly.</p>
	 * @param activityForm filed with activity's data
	 * @param definition class definition with objects for returned array to build
	 * @return CustomParameter[] array of {@link CustomParameter} objects
	 */
	CustomParameter[] build(ActivityForm activityForm, ClassDefinition definition);
	
	/**
	 * <p>Build CustomParameter array from variables defined in {@link ClassDefinition}.</p>
	 * <p>The value of searched variably may be String or other objects. In such situation {@link String#valueOf(Object)} automatically converts value to String.</p>
	 * @param processContext environment's data which variables are from
	 * @param definition class definition with objects for returned array to build
	 * @return CustomParameter[] array of {@link CustomParameter} objects
	 */
	CustomParameter[] build(Map<String, Object> processContext, ClassDefinition definition);

}
