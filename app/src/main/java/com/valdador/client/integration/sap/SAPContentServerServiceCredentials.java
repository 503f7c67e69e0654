package com.valdador.client.integration.sap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The engine user a call of the content server service is made as.
 */
@Getter
@Setter
@NoArgsConstructor
public class SAPContentServerServiceCredentials {

	private String username;
	private String password;
}
