package com.valdador.pwfl.workflow.component.declaration;

import java.util.Map;

/**
 * The Interface ParameterDeclarationReader.
 *
 */
public interface ParameterDeclarationReader {
	
	/**
	 * Deserialize.
	 *
	 * @param bytes the bytes
	 * @return the map
	 */
	public Map<String, ParameterDeclaration> deserialize(byte[] bytes);
	
	/**
	 * Serialize as bytes.
	 *
	 * @param parameters the parameters
	 * @return the byte[]
	 */
	public byte[] serializeAsBytes(Map<String, ParameterDeclaration> parameters);

}
