package com.valdador.pwfl.config.tomcat;

import org.springframework.stereotype.Service;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The parameters this server instance was started with: the server mode comes from the system
 * property {@value #SERVER_MODE_PROPERTY} (MASTER when it is not set).
 */
@Service
public class TomcatService {

	public static final String SERVER_MODE_PROPERTY = "plusworkflow.serverMode";

	public TomcatInstanceParameters getTomcatInstanceParameters() {
		String mode = System.getProperty(SERVER_MODE_PROPERTY, ServerMode.MASTER.name()).trim().toUpperCase();
		return new TomcatInstanceParameters(ServerMode.valueOf(mode));
	}

	@Getter
	@AllArgsConstructor
	public static class TomcatInstanceParameters {
		private final ServerMode serverMode;
	}
}
