/*
 * Looks up a favourite element by id in a read-only transaction and parses its stored JSON text
 * into a map of variable ids to string values, returning an empty map when there is nothing to
 * parse.
 */
package com.valdador.pwfl.favourites.support;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.favourites.FavouriteElement;

import java.util.Collections;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The input variables a favourite gives the process it creates: its JSON object of variable ids
 * and values, when it has them.
 */
@Component
public class FavouriteInputVariablesSupport {

	/**
	 * A single shared mapper; readValue may be called concurrently once the mapper is configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * SneakyThrows rethrows Jackson's checked parse exception unchecked, so malformed JSON fails
	 * the call instead of giving an empty map.
	 */
	@SneakyThrows
	@Transactional(readOnly = true)
	public Map<String, String> resolveVariables(Long favouriteElementId, String processDefId) {
		FavouriteElement element = sessionFactory.getCurrentSession().get(FavouriteElement.class, favouriteElementId);
		// An unknown id, a cleared flag, or blank text all give an immutable empty map.
		if (element == null || !element.isHasInputVariables() || StringUtils.isBlank(element.getInputVariables())) {
			return Collections.emptyMap();
		}
		// The TypeReference keeps the generic Map<String, String> type for Jackson. For example,
		// {"a":"1"} becomes a=1.
		return MAPPER.readValue(element.getInputVariables(), new TypeReference<Map<String, String>>() {
		});
	}
}
