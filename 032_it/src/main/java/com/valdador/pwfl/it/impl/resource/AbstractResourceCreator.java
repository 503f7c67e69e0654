/*
 * Base class for test resource creators. Subclasses pass each object they create to
 * resourceCreated, which groups it by runtime class. removeAll later hands every recorded object
 * to the subclass's deleteResource and then forgets them all. creates answers whether a requested
 * type is one of the classes given to the constructor.
 */
package com.valdador.pwfl.it.impl.resource;

import com.valdador.pwfl.it.resource.ResourceManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public abstract class AbstractResourceCreator implements ResourceManager {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * A linked map, so removal goes class by class in the order each class was first recorded, and
     * in creation order within each class.
     */
    private final MultiValueMap<Class<?>, Object> resources = new LinkedMultiValueMap<Class<?>, Object>();

    private Class<?>[] resourceTypes;

    public AbstractResourceCreator(Class<?>... types) {
        this.resourceTypes = types;
    }

    protected abstract void deleteResource(Object resource) throws Exception;

    @Override
    public boolean creates(Class<?> resourceType) {
        // Uses exact equality: a subclass or superclass of a registered type does not match.
        for (Class<?> type : resourceTypes) {
            if (type.equals(resourceType)) {
                return true;
            }
        }
        return false;
    }

    protected <T> void resourceCreated(T resource) {
        // The key is the exact runtime class, so an instance of a subclass is grouped separately
        // from its parent type.
        resources.add(resource.getClass(), resource);
    }

    @Override
    public void removeAll() throws Exception {
        Exception firstException = null;
        for (Class<?> type : resources.keySet()) {
            for (Object object : resources.get(type)) {
                // A failed deletion is logged and skipped, so the remaining resources are still
                // attempted. Only the first exception is kept as the cause.
                try {
                    deleteResource(object);
                } catch (Exception e) {
                    logger.error("Could not delete resource of type [{}]: {}", type, object);
                    if (firstException == null) {
                        firstException = e;
                    }
                }
            }
        }
        // Cleared even after failures, so resources that failed to delete are not retried by a
        // later call.
        resources.clear();
        if (firstException != null) {
            throw new Exception("Could not remove all created resources", firstException);
        }
    }
}
