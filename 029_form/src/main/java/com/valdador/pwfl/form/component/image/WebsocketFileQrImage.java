/*
 * Image subtype whose constructor only passes a fixed identifier string up to Image.
 */
package com.valdador.pwfl.form.component.image;

public class WebsocketFileQrImage extends Image {

	public WebsocketFileQrImage() {
		super("websocketFileQrImage");
	}

}
