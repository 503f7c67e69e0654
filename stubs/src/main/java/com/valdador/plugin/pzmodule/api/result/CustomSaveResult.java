/*
 * Stand-in for com.valdador.plugin.pzmodule.api.result.CustomSaveResult of the PZ module plug-in's API
 * (no part of this program, served by no registry), written from its caller (009_com's CloseModule): what
 * a record saver answers the module, success and the message shown when it failed.
 */
package com.valdador.plugin.pzmodule.api.result;

public class CustomSaveResult {

	private boolean success;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
