package com.valdador.pwfl.favourites;

import com.valdador.pwfl.favourites.view.Definition;
import com.valdador.pwfl.web.util.SessionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * The definitions of each kind of favourite for each logged-in user (a handler gives those of the
 * current user), read from its handler once until invalidated (the
 * favourites screens invalidate it when they open, so they see current rights).
 */
@Component
public class FavouritesDefinitionCache {

    private final Map<List<Object>, List<Definition>> definitions = new ConcurrentHashMap<>();

    public List<Definition> get(String type, Supplier<List<Definition>> loader) {
        return definitions.computeIfAbsent(Arrays.asList(SessionUtils.findSessionAttribute("username").orElse(null), type), key -> loader.get());
    }

    public void invalidateAll() {
        definitions.clear();
    }
}
