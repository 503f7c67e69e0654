package com.valdador.pwfl.workflow.assignment;

import com.valdador.pwfl.i18n.MessageHelper;

/**
 * Enum describing how an activity can be transferred.
 */
public enum TransferType {
	
	/**
	 * Activity is assigned to alternate user, actual user can still see this activity and open it.
	 */
	SUBSTITUTION,
	/**
	 * Activity is assigned to alternate user, actual user can not see this activity. 
	 */
	DEACTIVATION, 
	/**
	 * Activity is moved from actual user to alternate user.
	 */
	MOVE;

	public String getTanslatedShortName() {
		switch (this) {
			case DEACTIVATION:
				return MessageHelper.getMessage("skrot-dezaktywowany");
			case MOVE:
				return MessageHelper.getMessage("skrot-przeniesione");
			// SUBSTITUTION and any constant added later fall into this branch, so add a case when
			// adding a constant.
			default:
				return MessageHelper.getMessage("skrot-w_zastepstwie");
		}
	}
}
