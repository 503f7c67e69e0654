package com.valdador.pwfl.it.impl.extension.web;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The user and password a client-side test method logs in with (from its @Authenticate).
 */
@Getter
@AllArgsConstructor
public class TestAuthentication {

	private final String name;
	private final String password;
}
