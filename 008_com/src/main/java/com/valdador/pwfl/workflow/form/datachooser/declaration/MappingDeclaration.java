package com.valdador.pwfl.workflow.form.datachooser.declaration;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;

/**
 * The Class MappingDeclaration.
 *
 */
public class MappingDeclaration {
	
	/**
	 * DCMapping takes its dcVarId from the declaration map key, not from this id.
	 */
	private String id;
	
	private String name;
	
	/**
	 * DCMapping copies this as its formVarId.
	 */
	private String variable;
	
	/**
	 * A hidden mapping gets no translated name in DCMapping; its name stays null.
	 */
	private boolean hidden;
	
	/**
	 * Copied to DCMapping.verify, the same flag the string form sets with a trailing "check".
	 */
	private boolean verify;
	
	private Type<?> type;

	
	/**
	 * Instantiates a new mapping declaration.
	 *
	 * @param id the id
	 * @param name the name
	 * @param variable the variable
	 * @param hidden the hidden
	 * @param verify the verify
	 */
	public MappingDeclaration(String id, String name, String variable,
			boolean hidden, boolean verify) {
		this.id = id;
		this.name = name;
		// Every mapping starts as Types.VARIABLE; only setType changes it.
		this.type = Types.VARIABLE;
		this.variable = variable;
		this.hidden = hidden;
		this.verify = verify;
	}

	
	/**
	 * Gets the ID.
	 *
	 * @return the ID
	 */
	public String getId() {
		return id;
	}


	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Gets the variable.
	 *
	 * @return the variable
	 */
	public String getVariable() {
		return variable;
	}


	/**
	 * Checks if is hidden.
	 *
	 * @return true, if is hidden
	 */
	public boolean isHidden() {
		return hidden;
	}


	/**
	 * Checks if is verify.
	 *
	 * @return true, if is verify
	 */
	public boolean isVerify() {
		return verify;
	}


	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public Type<?> getType() {
		return type;
	}


	/**
	 * Sets the ID.
	 *
	 * @param id the new ID
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Sets the variable.
	 *
	 * @param variable the new variable
	 */
	public void setVariable(String variable) {
		this.variable = variable;
	}


	/**
	 * Sets the hidden.
	 *
	 * @param hidden the new hidden
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}


	/**
	 * Sets the verify.
	 *
	 * @param verify the new verify
	 */
	public void setVerify(boolean verify) {
		this.verify = verify;
	}


	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(Type<?> type) {
		this.type = type;
	}

}
