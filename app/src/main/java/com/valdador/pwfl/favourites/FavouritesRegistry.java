/*
 * Groups the favourite handlers by type and serves what they can open, either as one flat list of
 * definitions or as a tree with one node per type. The type map is rebuilt on every call. Injected
 * handler beans go in first, then plugin modules offering FavouriteHandler, and putIfAbsent keeps
 * the first handler seen for each type. Every definitions lookup goes through definitionsOf, which
 * reads the shared cache keyed by the session user and the type.
 */
package com.valdador.pwfl.favourites;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.pwfl.favourites.view.Definition;
import com.valdador.pwfl.favourites.view.support.DefinitionsTreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The kinds of favourites: the FavouriteHandler beans of the program and the FavouriteHandler
 * modules of the started plugins, by type (the program's first).
 */
@Component
public class FavouritesRegistry {

    /**
     * When no FavouriteHandler bean exists, the field is not injected and keeps its empty list, so
     * getHandlers still works with plugin handlers only.
     */
    @Autowired(required = false)
    private List<FavouriteHandler> handlers = new ArrayList<>();

    @Autowired
    private ModuleAccessor moduleAccessor;

    @Autowired
    private FavouritesDefinitionCache definitionCache;

    public Map<String, FavouriteHandler> getHandlers() {
        // LinkedHashMap keeps insertion order, beans before modules. For example, a bean and a
        // plugin both of type "report" leave the bean in the map.
        Map<String, FavouriteHandler> byType = new LinkedHashMap<>();
        handlers.forEach(handler -> byType.putIfAbsent(handler.getType(), handler));
        moduleAccessor.getModules(FavouriteHandler.class).stream().map(Module::getObject)
                .forEach(handler -> byType.putIfAbsent(handler.getType(), handler));
        return byType;
    }

    public FavouriteHandler getHandler(String type) {
        // A null type returns null without building the handler map.
        return type == null ? null : getHandlers().get(type);
    }

    public List<Definition> getDefinitions() {
        List<Definition> definitions = new ArrayList<>();
        getHandlers().values().forEach(handler -> definitions.addAll(definitionsOf(handler)));
        return definitions;
    }

    /** The definition of the type's thing the parameter names (the type's own without one), or null. */
    public Definition getDefinition(String type, String parameter) {
        FavouriteHandler handler = getHandler(type);
        if (handler == null) {
            return null;
        }
        // Objects.equals lets a null parameter match the type's own definition. When no cached
        // definition matches, the handler is asked directly, which bypasses the cache and may give
        // null.
        return definitionsOf(handler).stream().filter(definition -> Objects.equals(definition.getParameter(), parameter))
                .findFirst().orElseGet(() -> handler.getDefinition(parameter));
    }

    public List<DefinitionsTreeNode> getDefinitionsTree() {
        List<DefinitionsTreeNode> tree = new ArrayList<>();
        for (FavouriteHandler handler : getHandlers().values()) {
            DefinitionsTreeNode node = new DefinitionsTreeNode();
            node.setText(handler.getTypeDescription());
            node.setType(handler.getType());
            // Type nodes keep a null definition and leaf false; only their children carry a
            // Definition.
            definitionsOf(handler).forEach(definition -> node.getChildren().add(DefinitionsTreeNode.leaf(definition)));
            tree.add(node);
        }
        return tree;
    }

    /**
     * The handler's getDefinitions runs only on a cache miss for the current session user and this
     * type.
     */
    private List<Definition> definitionsOf(FavouriteHandler handler) {
        return definitionCache.get(handler.getType(), handler::getDefinitions);
    }
}
