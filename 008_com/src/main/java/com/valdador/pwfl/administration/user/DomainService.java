/*
 * Lookup contract that returns one Domain by name or by id, or a list of them.
 */
package com.valdador.pwfl.administration.user;

import java.util.List;

public interface DomainService {
	
	Domain getByName(String name, String... args);
	
	List<Domain> getDomainList();
	
	Domain getDomain(Long id);
}
