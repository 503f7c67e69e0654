package com.talrarex.util;

/**
 * Told when the rights of a user, or of a group when isGroup, have changed.
 */
public interface ChangeRightListener {

	void rightChanged(String resourceId, boolean isGroup);
}
