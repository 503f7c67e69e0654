/*
 * Directory description received in an archive mapping. It names its device and optional root
 * directory by name only, and the synchronization resolves those names to stored objects. For that
 * reason the directory it builds carries only the name, size and threshold.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.archive.Directory;

public class DirectorySnapshot {

    private String directoryName;
    private Long directorySize;
    private Long directoryThreshold;
    /**
     * Name of another directory in the same mapping; blank or null means no root.
     */
    private String rootDir;
    /**
     * Device name, matched against the devices created or found from the same mapping.
     */
    private String device;
    
    public Directory newDirectory() {
        // Returns an unsaved directory with no device or root; the caller sets the device before
        // creating it.
        Directory directory = new Directory();
        directory.setDirectoryName(directoryName);
        directory.setDirectorySize(directorySize);
        directory.setDirectoryThreshold(directoryThreshold);
        return directory;
    }
    
    public void updateDirectory(Directory directory) {
        // Copies the same three values onto an existing directory and leaves its device and root
        // untouched.
        directory.setDirectoryName(directoryName);
        directory.setDirectorySize(directorySize);
        directory.setDirectoryThreshold(directoryThreshold);
    }
    
    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public Long getDirectorySize() {
        return directorySize;
    }

    public void setDirectorySize(Long directorySize) {
        this.directorySize = directorySize;
    }

    public Long getDirectoryThreshold() {
        return directoryThreshold;
    }

    public void setDirectoryThreshold(Long directoryThreshold) {
        this.directoryThreshold = directoryThreshold;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

}
