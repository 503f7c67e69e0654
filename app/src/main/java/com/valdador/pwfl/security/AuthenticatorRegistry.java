package com.valdador.pwfl.security;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The external sign-in methods: the authenticators that the installed plugins provide, found by
 * their names.
 */
@Component
public class AuthenticatorRegistry {

	@Autowired
	private ModuleAccessor moduleAccessor;

	public List<Authenticator> getAllAuthenticators() {
		return moduleAccessor.getModules(Authenticator.class).stream().map(Module::getObject).collect(Collectors.toList());
	}

	/** Null when no installed plugin provides an authenticator of this name. */
	public Authenticator getAuthenticator(String name) {
		return getAllAuthenticators().stream().filter(authenticator -> authenticator.getName().equals(name)).findFirst()
				.orElse(null);
	}
}
