package com.valdador.client.integration.sap;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether the content server service took a call, with a message.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SAPContentServerServiceResponse {

	private boolean success;
	private String message;
}
