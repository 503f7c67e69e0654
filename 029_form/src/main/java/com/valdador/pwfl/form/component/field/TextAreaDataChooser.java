/*
 * Text-area data chooser component: a Container tagged "textareadatachooser" that carries chooser
 * settings, a FieldWindow and a variable Type. The class-level Lombok @Getter and @Setter generate
 * every accessor, which gives setVariableType for TypedField. Equality and hash code also include
 * the Container's own state.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.window.FieldWindow;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class TextAreaDataChooser extends Container implements AbstractWindowDataChooser, TypedField {
	
	private Boolean submitValue;
	
	private DataChooserDeclaration componentDeclaration;
	
	private String activityId;
	
	private List<String> chooserElementIds;
	
	private List<String> chooserElementNames;
	
	private String classFullName;
	
	private List<String> customKeysKeys;
	
	private List<String> customKeysValues;
	
	private String dataChooserId;
	
	private List<com.valdador.pwfl.form.data.Field> fields;
	
	private List<String> formCriteria;
	
	private List<String> formElementIds;
	
	private Boolean isGridEditor;
	
	private Integer pageSize;
	
	private String storeId;
	
	private String triggerCls;
	
	/**
	 * Window that backs the chooser, reached through the generated getter and setter.
	 */
	private FieldWindow dataChooserWindow;
	
	private Type<?> variableType;
	
	@Setter
	private String fieldLabel;

	public TextAreaDataChooser() {
		// Passes the type tag up to Container.
		super("textareadatachooser");
	}
}
