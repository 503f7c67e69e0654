package com.valdador.pwfl.database.sequence;

/**
 * Named database sequences. No method declares a checked exception, so callers can use
 * sequenceExist before creating or reading a sequence.
 */
public interface SequenceService {

	/**
	 * Returns actual sequence value.
	 * 
	 * @param sequenceName
	 *            sequence name
	 * @return sequence value
	 */
	Long getCurrentSequenceValue(String sequenceName);

	/**
	 * Returns next sequence value.
	 * 
	 * @param sequenceName
	 *            sequence name
	 * @return sequence value
	 */
	Long getNextSequenceValue(String sequenceName);
	
	/**
	 * Creates sequence
	 * 
	 * @param sequenceName
	 *            sequence name
	 * @param startValue
	 *             sequence start value
	 * @param incrementValue
	 *             sequence increment value
	 */
	void createSequence(String sequenceName, int startValue, int incrementValue);

	/**
	 * Deletes sequence
	 * 
	 * @param sequenceName
	 *            sequence name
	 */
	void deleteSequence(String sequenceName);
	
	/**
	 * Resets sequence
	 * 
	 * @param sequenceName
	 *            sequence name
	 */
	void resetSequence(String sequenceName);
	
	/**
	 * Checks if sequence exist
	 * 
	 * @param sequenceName
	 *            sequence name
	 */
	boolean sequenceExist(String sequenceName);
}
