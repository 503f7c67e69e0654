/*
 * Holds the wro4j model of script fragments, where each fragment id is a named group. Callers add
 * JavaScript resources to a group at run time and get back a handle that can remove the resource
 * again. A group for every UIFragment value is created after construction, and any other valid id
 * gets its group on first injection. Every model change made here happens while holding the lock
 * on the model object. Each add or removal evicts that group from WebScriptsCache and
 * UrlCacheParameter. wro4j reads the same model instance through create.
 */
package com.valdador.pwfl.web.ui;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

import ro.isdc.wro.cache.CacheKey;
import ro.isdc.wro.model.WroModel;
import ro.isdc.wro.model.WroModelInspector;
import ro.isdc.wro.model.factory.WroModelFactory;
import ro.isdc.wro.model.group.Group;
import ro.isdc.wro.model.resource.ResourceType;

@Component
class WebScriptsRegistry implements WebScripts, WroModelFactory {

    /**
     * Fragment ids may use only lowercase letters, digits, hyphen, underscore, dot and slash. For
     * example, admin/tasks.v1 passes, while Admin fails on the capital letter.
     */
    private static final Pattern fragmentRegexp = Pattern.compile("[a-z0-9-_\\./]+");

    @Autowired
    private WebScriptsCache cache;

    /**
     * The single model shared with wro4j, also used as the lock for group creation, injection and
     * removal.
     */
    private final WroModel model;

    public WebScriptsRegistry() {
        this.model = new WroModel();
    }

    /**
     * Runs once after injection, registering an empty group for each UIFragment so those ids exist
     * before any script is added.
     */
    @PostConstruct
    public void initUiFragments() {
        for (UIFragment fragment : UIFragment.values()) {
            initFragment(fragment.id());
        }
    }

    public void destroy() {}

    @Override
    public WroModel create() {
        return this.model;
    }

    /**
     * Repeat calls are harmless: only a missing group is created. A null or invalid id throws
     * before the model is touched.
     */
    public void initFragment(String fragmentId) {
        //We need to synchronize create group operation with updating a script
        synchronized (model) {
            validateFragment(fragmentId);
            Group group = getGroup(fragmentId);
            if (group == null) {
                group = new Group(fragmentId);
                this.model.addGroup(group);
            }
        }
    }

    public ScriptInjection inject(UIFragment fragment, Resource resource) {
        Assert.notNull(fragment, "Fragment must not be null");
        return inject(fragment.id(), resource);
    }

    @Override
    public ScriptInjection inject(String fragmentId, Resource resource) {
        // Creating the group first guarantees that Script.inject finds it. The returned handle is
        // the only way to remove this resource later.
        initFragment(fragmentId);
        final Script script = new Script(fragmentId, resource);
        script.inject();
        return script;
    }

    private void validateFragment(String fragmentId) {
        Assert.notNull(fragmentId, "[Assertion failed] - this argument is required; it must not be null");
        if(!fragmentRegexp.matcher(fragmentId).matches()) {
            throw new IllegalArgumentException("Fragment identifier is not valid (allowed characters: a-z 0-9 - _ . /)");
        }
    }

    private Group getGroup(String name) {
        return new WroModelInspector(model).getGroupByName(name);
    }

    /**
     * Builds a fresh wro4j resource on each call, typed JS and marked for minimizing, whose URI is
     * the external form of the Spring resource's URL. remove relies on two such builds yielding
     * the same URI.
     */
    private ro.isdc.wro.model.resource.Resource createWroResource(Resource resource) {
        final URL url = getResourceUrl(resource);
        ro.isdc.wro.model.resource.Resource res = new ro.isdc.wro.model.resource.Resource();
        res.setUri(url.toExternalForm());
        res.setType(ResourceType.JS);
        res.setMinimize(true);
        return res;
    }

    private URL getResourceUrl(Resource resource) {
        try {
            return resource.getURL();
        } catch (IOException e) {
            // A resource that cannot give a URL fails here, before the group is changed.
            throw new IllegalStateException("Injected resource [" + resource + "] could not be resolved to URL");
        }
    }

    private void invalidateCache(Group group) {
        // The key is the group name, JS type and minimized flag true, so the next request rebuilds
        // the group instead of reusing the stored output.
        final CacheKey cacheKey = new CacheKey(group.getName(), ResourceType.JS, true);
        cache.invalidate(cacheKey);
        UrlCacheParameter.get().invalidate(group.getName());
    }

    /**
     * Handle for one injected resource. It keeps the fragment id and the Spring resource, so the
     * matching wro4j resource can be rebuilt for removal.
     */
    private class Script implements ScriptInjection {

        final String groupName;
        final Resource resource;

        Script(String groupName, Resource resource) {
            Assert.notNull(resource, "[Assertion failed] - this argument is required; it must not be null");
            this.groupName = groupName;
            this.resource = resource;
        }

        void inject() {
            // Lookup, add and eviction run under one lock, so a concurrent initFragment or remove
            // on the same model cannot interleave.
            synchronized (model) {
                final Group group = getGroup(groupName);
                group.addResource(createWroResource(resource));
                //needs necessary refreshment
                invalidateCache(group);
            }
        }

        @Override
        public void remove() {
            synchronized (model) {
                final Group group = getGroup(groupName);
                // A missing group or an already-removed resource makes remove do nothing, so
                // calling it twice has no further effect.
                if (group != null) {
                    final ro.isdc.wro.model.resource.Resource res = createWroResource(resource);
                    //remove if present
                    if (group.hasResource(res.getUri())) {
                        // Replacing the matching resource with an empty list deletes it from the
                        // group. The cache is evicted only when something was actually removed.
                        group.replace(createWroResource(resource), Collections.<ro.isdc.wro.model.resource.Resource>emptyList());
                        //needs necessary refreshment
                        invalidateCache(group);
                    }
                }
            }
        }

        public Resource getResource() {
            return resource;
        }

        public String getFragmentId() {
            return groupName;
        }
    }

}
