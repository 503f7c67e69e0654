package com.valdador.pwfl.administration.substitution;

/**
 * Enum for indicating type of added substitution
 * 
 *  - SUBSTITUTION_NEW - substitution is completely new and has been added to db
 *  - SUBSTITUTION_MERGED - analogical substitution already exists, has been prolonged
 *  - SUBSTITUTION_WAS_CONTAINED_IN_OTHER - analogical with greater scope substitution
 *     already exists, this substitution has not been added to db
 */
public enum SubstitutionAddingType {
	/**
	 * Declaration order fixes ordinal(), so reordering changes any value derived from it.
	 */
	SUBSTITUTION_NEW,
	SUBSTITUTION_MERGED,
	SUBSTITUTION_WAS_CONTAINED_IN_OTHER
}
