/*
 * Creates in each target client whatever archive objects the mapping lists but the client lacks.
 * It works in this order: devices, then directories, then document classes with their actions and
 * indexes, then links with their indexes and connections. The order matters because later steps
 * resolve earlier objects by name. Devices and directories are resolved through the per-client
 * SyncContext maps, and the rest through database lookups. Existing objects are found by name and
 * only extended with missing children, apart from directory roots, which are set again on every
 * run.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.google.common.collect.Maps;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DirectoryDao;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassIndexDao;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkConnection;
import com.valdador.pwfl.archive.LinkConnectionDao;
import com.valdador.pwfl.archive.LinkDao;
import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkIndexDao;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.tenancy.synchronization.Synchronization;

import java.io.File;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class ArchiveSynchronization extends Synchronization<ArchiveMapping> {

    @Autowired
    private ArchiveStorageService storageService;

    @Autowired
    private DocumentClassService documentClassService;

    @Autowired
    private DirectoryDao directoryDao;

    @Autowired
    private DocumentClassIndexDao documentClassIndexDao;

    @Autowired
    private LinkService linkService;

    @Autowired
    private LinkIndexDao linkIndexDao;

    @Autowired
    private LinkConnectionDao linkConnectionDao;

    @Autowired
    private LinkDao linkDao;

    public ArchiveSynchronization(ArchiveMapping mapping) {
        super(mapping);
        // Registered here so that the base worker clears these caches after each client.
        registerContext(new SyncContext());
    }

    @Override
    protected void doSynchronize() throws Exception {
        synchronizeDevices();
        synchronizeDirectories();
        synchronizeDocClasses();
        synchronizeLinks();
    }

    private void synchronizeDevices() throws Exception {
        for (DeviceSnapshot snapshot : mapping.getDevices()) {
            String path = snapshot.getDevicePath();
            String devicePathTemplate = path;
            // Fills in the client id, so with client c1 the path "/data/{client}" becomes
            // "/data/c1". The folder is created on disk even when the device already exists.
            path = path.replace("{client}", currentClient()); // permit dynamic devicePath
            createDevicePathOnDisc(path);
            // The snapshot holds the resolved path only while a new device may be built from it.
            snapshot.setDevicePath(path);
            Device device = storageService.getDevice(snapshot.getDeviceName(), new String[0]);
            if (device == null) {
                device = snapshot.newDevice();
                storageService.createDevice(device);
            }
            // Puts the placeholder back, because the same snapshot is reused for the next client;
            // without this, every later client would get the first client's path.
            snapshot.setDevicePath(devicePathTemplate);
            // Keyed by the stored device's name, which directory snapshots refer to below.
            devices().put(device.getDeviceName(), device);
        }
    }
    
    private void createDevicePathOnDisc(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // Also creates any missing parent folders.
            file.mkdirs();
        }
    }

    private void synchronizeDirectories() throws Exception {
        for (DirectorySnapshot snapshot : mapping.getDirectories()) {
            Directory directory = storageService.getDirectory(snapshot.getDirectoryName(), new String[0]);
            if (directory == null) {
                directory = snapshot.newDirectory();
                // Only devices from this mapping are in the map, so a device name not listed there
                // sets a null device.
                directory.setDevice(devices().get(snapshot.getDevice()));
                storageService.createDirectory(directory);
            }
            directories().put(directory.getDirectoryName(), directory);
        }
        // Roots are linked in a second pass, so a directory may name a root that is listed after
        // it.
        synchronizeDirectoryRelationships();
    }

    private void synchronizeDirectoryRelationships() {
        for (DirectorySnapshot snapshot : mapping.getDirectories()) {
            Directory directory = directories().get(snapshot.getDirectoryName());
            String rootDir = snapshot.getRootDir();
            if (StringUtils.hasText(rootDir)) {
                // Runs for existing directories too. A root name not found among this mapping's
                // directories resolves to null.
                directory.setRootDir(directories().get(rootDir));
                storageService.updateDirectory(directory);
            }
        }
    }

    private void synchronizeDocClasses() {
        for (DocumentClassSnapshot snapshot : mapping.getDocClasses()) {
            // Loads the class together with its actions, so that existing actions can be compared
            // by name below.
            DocumentClass documentClass = documentClassService.getDocumentClass(snapshot.getName(), "actions");
            if (documentClass == null) {
                documentClass = snapshot.newDocumentClass();
                // The directory is looked up by name in the database, so it may be one created in
                // this run or one that already existed.
                documentClass.setDirectory(directoryDao.findOneByProperty("directoryName", snapshot.getDirectory()));
                documentClassService.createDocumentClass(documentClass);
            }
            // Runs for existing classes as well, so new actions or indexes added to an old class
            // are picked up.
            synchronizeDocClassActions(snapshot, documentClass);
            synchronizeDocClassIndexes(snapshot, documentClass);
        }
    }

    private void synchronizeDocClassActions(DocumentClassSnapshot snapshot, DocumentClass documentClass) {
        for (DocumentClassActionSnapshot actionSnapshot : snapshot.getActions()) {
            // Matches on name only; an existing action with the same name but different settings
            // is left as it is.
            if (!existDocumentClassAction(documentClass, actionSnapshot)) {
                DocumentClassAction action = actionSnapshot.newDocumentClassAction();
                documentClassService.addActionToDocumentClass(documentClass.getId(), action);
            }
        }
    }

    private boolean existDocumentClassAction(DocumentClass documentClass, DocumentClassActionSnapshot actionSnapshot) {
        for (DocumentClassAction action : documentClass.getActions()) {
            if (action.getName().equals(actionSnapshot.getName())) {
                return true;
            }
        }
        return false;
    }

    private void synchronizeDocClassIndexes(DocumentClassSnapshot snapshot, DocumentClass documentClass) {
        for (DocumentClassIndexSnapshot indexSnapshot : snapshot.getIndexes()) {
            if (!existDocumentClassIndex(documentClass, indexSnapshot)) {
                DocumentClassIndex index = indexSnapshot.newIndex();
                documentClassService.addIndexToDocumentClass(documentClass.getId(), index);
            }
        }
    }

    private boolean existDocumentClassIndex(DocumentClass documentClass, DocumentClassIndexSnapshot indexSnapshot) {
        for (DocumentClassIndex index : documentClass.getIndexes()) {
            if (index.getName().equals(indexSnapshot.getName())) {
                return true;
            }
        }
        return false;
    }

    private void synchronizeLinks() {
        for (LinkSnapshot snapshot : mapping.getLinks()) {
            // Loaded together with its indexes for the name checks below.
            Link link = linkService.getByName(snapshot.getName(), "indexes");
            if (link == null) {
                link = snapshot.newLink();
                // A newly saved link may have null index and connection collections; the existence
                // checks treat null as empty.
                linkDao.save(link);
            }
            synchronizeIndexes(snapshot, link);
            synchronizeLinkConnections(snapshot, link);
        }
    }

    private void synchronizeIndexes(LinkSnapshot snapshot, Link link) {
        for (LinkIndexSnapshot indexSnapshot : snapshot.getIndexes()) {
            boolean exists = existLinkIndex(link, indexSnapshot);
            if (!exists) {
                LinkIndex index = indexSnapshot.newLinkIndex();
                // Attaches the index to its link through the index side.
                index.setLink(link);
                linkIndexDao.save(index);
            }
        }
    }

    private boolean existLinkIndex(Link link, LinkIndexSnapshot indexSnapshot) {
        if (link.getIndexes() != null) {
            for (LinkIndex index : link.getIndexes()) {
                if (index.getName().equals(indexSnapshot.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void synchronizeLinkConnections(LinkSnapshot snapshot, Link link) {
        for (LinkConnectionSnapshot connectionSnapshot : snapshot.getConnections()) {
            if (!existLinkConnection(link, connectionSnapshot)) {
                LinkConnection linkConnection = new LinkConnection();
                // All three parts are found by name. A missing document class leaves both the
                // class and its index null.
                linkConnection.setDocumentClass(documentClassService.findOneByProperty("name", connectionSnapshot.getDocumentClassName()));
                linkConnection.setDocumentClassIndex(findDocumentClassIndex(linkConnection.getDocumentClass(), connectionSnapshot.getDocumentClassIndexName()));
                // Looked up by name among all link indexes, not only those of this link.
                linkConnection.setLinkIndex(linkIndexDao.findOneByProperty("name", connectionSnapshot.getLinkIndexName()));
                linkConnection.setLink(link);
                linkConnectionDao.save(linkConnection);
            }
        }
    }

    private DocumentClassIndex findDocumentClassIndex(DocumentClass documentClass, String indexName) {
        // Queried, not read from the class's collection, which misses indexes added in this run.
        if (documentClass != null) {
            for (DocumentClassIndex index : documentClassIndexDao.findByDocumentClassId(documentClass.getId())) {
                if (index.getName().equals(indexName)) {
                    return index;
                }
            }
        }
        return null;
    }

    private boolean existLinkConnection(Link link, LinkConnectionSnapshot connectionSnapshot) {
        if (link.getConnections() != null) {
            for (LinkConnection connection : link.getConnections()) {
                // Matches only when all three names equal the snapshot's; for example, the triple
                // (Invoice, number, ref) matches a connection with exactly those class, class
                // index and link index names.
                if (connection.getDocumentClass().getName().equals(connectionSnapshot.getDocumentClassName()) && connection.getDocumentClassIndex().getName().equals(connectionSnapshot.getDocumentClassIndexName()) && connection.getLinkIndex().getName().equals(connectionSnapshot.getLinkIndexName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Map<String, Device> devices() {
        // The cast holds because the constructor registers a SyncContext; context() fails if none
        // was registered.
        return ((SyncContext) context()).devices;
    }

    private Map<String, Directory> directories() {
        return ((SyncContext) context()).directories;
    }

    private Map<String, DocumentClass> docClasses() {
        return ((SyncContext) context()).docClasses;
    }

    private Map<String, Link> links() {
        return ((SyncContext) context()).links;
    }

    /**
     * Caches, for one client, the objects resolved during a run. Clearing them after each client
     * keeps one database's objects out of the next client's run.
     */
    private static class SyncContext implements Context {

        Map<String, Device> devices = Maps.newHashMap();
        Map<String, Directory> directories = Maps.newHashMap();
        Map<String, DocumentClass> docClasses = Maps.newHashMap();
        Map<String, Link> links = Maps.newHashMap();

        @Override
        public void clear() {
            devices.clear();
            directories.clear();
            docClasses.clear();
            links.clear();
        }

    }

}
