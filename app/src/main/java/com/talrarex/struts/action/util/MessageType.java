package com.talrarex.struts.action.util;

/**
 * The kind of message an action puts in the request beside its text ("messageType").
 */
public enum MessageType {
	WARNING
}
