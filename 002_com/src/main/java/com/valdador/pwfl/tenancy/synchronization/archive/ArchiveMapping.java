/*
 * Archive synchronization request. Besides the target client ids, it carries snapshots of devices,
 * directories, document classes and links to create in each client. Every list starts empty, so a
 * section left out of the request is simply skipped. Directories name their device and root
 * directory, and link connections name document classes and indexes, all by name.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.google.common.collect.Lists;
import com.valdador.pwfl.tenancy.synchronization.SynchronizationMapping;

import java.util.List;

public class ArchiveMapping extends SynchronizationMapping {

    private List<DeviceSnapshot> devices = Lists.newArrayList();
    private List<DirectorySnapshot> directories = Lists.newArrayList();
    private List<DocumentClassSnapshot> docClasses = Lists.newArrayList();
    private List<LinkSnapshot> links = Lists.newArrayList();

    public List<DeviceSnapshot> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceSnapshot> devices) {
        this.devices = devices;
    }

    public List<DirectorySnapshot> getDirectories() {
        return directories;
    }

    public void setDirectories(List<DirectorySnapshot> directories) {
        this.directories = directories;
    }

    public List<DocumentClassSnapshot> getDocClasses() {
        return docClasses;
    }

    public void setDocClasses(List<DocumentClassSnapshot> docClasses) {
        this.docClasses = docClasses;
    }

    public List<LinkSnapshot> getLinks() {
        return links;
    }

    public void setLinks(List<LinkSnapshot> links) {
        this.links = links;
    }

}
