package com.valdador.pwfl.administration.user.security.dictionary.password;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * The dictionary of passwords users may not choose; it is released when the system shuts down.
 */
@Service
public class DictionaryPasswordService {

	private final Set<String> dictionary = ConcurrentHashMap.newKeySet();

	public void onShutdown() {
		dictionary.clear();
	}
}
