package com.valdador.upgrader.change;

import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.StringUtils;

/**
 * The change file and the loader its path, and the paths of the files it names, are read with.
 */
public class ChangeResource {

    private final String changeFile;

    private final ResourceLoader resourceLoader;

    public ChangeResource(String changeFile, ResourceLoader resourceLoader) {
        this.changeFile = changeFile;
        this.resourceLoader = resourceLoader;
    }

    public Resource getResource() {
        return resourceLoader.getResource(changeFile);
    }

    /**
     * @return the path of a file named by the change file, relative to the change file's folder
     */
    public String resolve(String relativePath) {
        return StringUtils.applyRelativePath(changeFile, relativePath);
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    @Override
    public String toString() {
        return changeFile;
    }
}
