package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.field.TextField;

/**
 * Field for a file received over websocket.
 */
public class ReceivedWebsocketFileField extends TextField {
	
	/**
	 * TextField subtype with no extra state. Only its type name differs.
	 */
	public ReceivedWebsocketFileField() {
		super("receivedWebsocketFileField");
	}

}
