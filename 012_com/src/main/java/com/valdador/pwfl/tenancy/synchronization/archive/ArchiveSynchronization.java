/*
 * Brings the archive configuration in line with an ArchiveMapping. Devices, directories, document
 * classes with their indexes, and links with their indexes and connections are created when no
 * entry of the same name exists; existing entries are not recreated. doSynchronize works in
 * dependency order, since directories refer to devices and document classes to directories, and a
 * per-run SyncContext caches devices and directories by name for later steps. Document class
 * actions are handled separately in doAfterSynchronize, because an action value may hold snapshot
 * index ids that must be rewritten to the ids of the stored indexes.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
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

    /**
     * Registers a fresh SyncContext with the base class; devices() and directories() cast
     * context() back to SyncContext, so the context registered here must be one.
     */
    public ArchiveSynchronization(ArchiveMapping mapping) {
        super(mapping);
        registerContext(new SyncContext());
    }

    @Override
    protected void doSynchronize() throws Exception {
        // The order matters: directories look up devices in the cache filled by
        // synchronizeDevices, and document classes look up their directory, which must therefore
        // already exist.
        synchronizeDevices();
        synchronizeDirectories();
        synchronizeDocClasses();
        synchronizeLinks();
    }

    @Override
    protected void doAfterSynchronize() {
        // Kept apart from doSynchronize: actions rewrite index ids, which needs the indexes that
        // synchronizeDocClasses adds.
        synchronizeDocClassesActions();
    }

    private void synchronizeDocClassesActions() {
        for (DocumentClassSnapshot snapshot : mapping.getDocClasses()) {
            // Fetched anew by name for each snapshot, so the index set used for id mapping comes
            // from the service rather than from objects held since the main pass.
            DocumentClass documentClass = this.documentClassService.getDocumentClass(snapshot.getName(), "actions", "indexes");
            synchronizeDocClassActions(snapshot, documentClass);
        }

    }

    private void synchronizeDevices() throws Exception {
        for (DeviceSnapshot snapshot : mapping.getDevices()) {
            Device device = storageService.getDevice(snapshot.getDeviceName());
            // An existing device is reused unchanged, and only a new one gets a resolved path.
            // Either way, the device is cached by its name for directory creation.
            if (device == null) {
                device = snapshot.newDevice();
                device.setDevicePath(resolveDevicePath(snapshot));
                storageService.createDevice(device);
            }
            devices().put(device.getDeviceName(), device);
        }
    }

    private String resolveDevicePath(DeviceSnapshot snapshot) {
        String path = snapshot.getDevicePath();
        // replace swaps every {client} for currentClient(): /data/{client}/arch with client c1
        // gives /data/c1/arch, and the folder is created on disk before the device is stored.
        path = path.replace("{client}", currentClient());
        createDevicePathOnDisc(path);
        return path;
    }

    private void createDevicePathOnDisc(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
    }

    private void synchronizeDirectories() throws Exception {
        for (DirectorySnapshot snapshot : mapping.getDirectories()) {
            Directory directory = storageService.getDirectory(snapshot.getDirectoryName());
            if (directory == null) {
                directory = snapshot.newDirectory();
                // The device is taken from the cache by the snapshot's device name, so it resolves
                // only if synchronizeDevices handled a device of that name.
                directory.setDevice(devices().get(snapshot.getDevice()));
                storageService.createDirectory(directory);
            }
            directories().put(directory.getDirectoryName(), directory);
        }
        // Root directories are linked in a second pass, so a directory can name a root that
        // appears later in the mapping's list.
        synchronizeDirectoryRelationships();
    }

    private void synchronizeDirectoryRelationships() {
        for (DirectorySnapshot snapshot : mapping.getDirectories()) {
            Directory directory = directories().get(snapshot.getDirectoryName());
            String rootDir = snapshot.getRootDir();
            if (StringUtils.hasText(rootDir)) {
                // Applied and saved for every snapshot that names a root, existing directories
                // included.
                directory.setRootDir(directories().get(rootDir));
                storageService.updateDirectory(directory);
            }
        }
    }

    private void synchronizeDocClasses() {
        for (DocumentClassSnapshot snapshot : mapping.getDocClasses()) {
            DocumentClass documentClass = this.documentClassService.getDocumentClass(snapshot.getName(), "actions", "indexes");
            if (documentClass == null) {
                documentClass = snapshot.newDocumentClass();
                // The directory is resolved by a DAO query on directoryName rather than from the
                // cache.
                documentClass.setDirectory(directoryDao.findOneByProperty("directoryName", snapshot.getDirectory()));
                this.documentClassService.createDocumentClass(documentClass);
            }
            // Missing indexes are added to new and existing classes alike.
            synchronizeDocClassIndexes(snapshot, documentClass);
        }
    }

    private void synchronizeDocClassActions(DocumentClassSnapshot snapshot, DocumentClass documentClass) {
        // Example: a snapshot index total with id 5 and a stored index total with id 42 give the
        // entry 5 -> 42.
        Map<Long, Long> indexesMap = mapIndexes(snapshot.getIndexes(), documentClass.getIndexes());
        for (DocumentClassActionSnapshot actionSnapshot : snapshot.getActions()) {
            // Actions are matched by name only; an action that already exists is not updated.
            if (!existDocumentClassAction(documentClass, actionSnapshot)) {
                DocumentClassAction action = actionSnapshot.newDocumentClassAction();
                rewriteIndexesId(action, indexesMap);
                this.documentClassService.addActionToDocumentClass(documentClass.getId(), action);
            }
        }
    }

    /**
     * Matching is by name. A snapshot index without a stored counterpart gets no entry, the break
     * keeps the first stored match, and a null snapshot list gives an empty map.
     */
    private Map<Long, Long> mapIndexes(List<DocumentClassIndexSnapshot> snapshotIndexes, Set<DocumentClassIndex> indexes) {
        Map<Long, Long> indexesMap = new HashMap<>();
        if (snapshotIndexes == null) {
            return indexesMap;
        }
        for (DocumentClassIndexSnapshot snapshotIndex : snapshotIndexes) {
            for (DocumentClassIndex index : indexes) {
                if (snapshotIndex.getName().equals(index.getName())) {
                    indexesMap.put(snapshotIndex.getId(), index.getId());
                    break;
                }
            }
        }
        return indexesMap;
    }

    private boolean existDocumentClassAction(DocumentClass documentClass, DocumentClassActionSnapshot actionSnapshot) {
        for (DocumentClassAction action : documentClass.getActions()) {
            if (action.getName().equals(actionSnapshot.getName())) {
                return true;
            }
        }
        return false;
    }

    private void rewriteIndexesId(DocumentClassAction action, Map<Long, Long> indexesMap) {
        if (action == null) {
            return;
        }
        String value = action.getValue2();
        // Only values shaped like 5=total&7=date are rewritten; any other value, including null,
        // stays as it was.
        if (!isIndexMapping(value)) {
            return;
        }
        action.setValue2(newIndexMapping(indexesMap, value));
    }

    private String newIndexMapping(Map<Long, Long> indexesMap, String value) {
        List<String> newIndexMapping = new ArrayList<>();
        // Trace with the map {5->42, 7->43}: 5=total&7=date splits into 5=total and 7=date, and
        // these are joined back as 42=total&43=date.
        String[] indexMapping = value.split("&");
        for (String mapping : indexMapping) {
            String[] splittedMapping = mapping.split("=");
            // When called from rewriteIndexesId, the regex check has already ensured that each
            // pair contains an =.
            Assert.isTrue(splittedMapping.length > 1, "Wrong index mapping: " + mapping);
            String oldId = splittedMapping[0];
            Long newId = indexesMap.get(Long.parseLong(oldId));
            newIndexMapping.add(newId.toString() + "=" + splittedMapping[1]);
        }
        return StringUtils.collectionToDelimitedString(newIndexMapping, "&");
    }

    private boolean isIndexMapping(String value) {
        // Digits, =, then word characters, optionally repeated after &; matches() requires the
        // whole string to fit the pattern.
        String patternString = "\\d+=\\w+(&\\d+=\\w+)*";
        Pattern pattern = Pattern.compile(patternString);
        return value != null && pattern.matcher(value).matches();
    }

    private void synchronizeDocClassIndexes(DocumentClassSnapshot snapshot, DocumentClass documentClass) {
        // Only indexes missing by name are added; existing ones are not changed.
        for (DocumentClassIndexSnapshot indexSnapshot : snapshot.getIndexes()) {
            if (!existDocumentClassIndex(documentClass, indexSnapshot)) {
                DocumentClassIndex index = indexSnapshot.newIndex();
                this.documentClassService.addIndexToDocumentClass(documentClass.getId(), index);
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
            Link link = this.linkService.getByName(snapshot.getName(), "indexes");
            if (link == null) {
                link = snapshot.newLink();
                // A new link is saved directly through the DAO, and then it receives its indexes
                // and connections in the same pass like an existing link.
                this.linkDao.save(link);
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
                // Each new index is tied to its link before it is saved.
                index.setLink(link);
                this.linkIndexDao.save(index);
            }
        }
    }

    private boolean existLinkIndex(Link link, LinkIndexSnapshot indexSnapshot) {
        // A link whose index collection is null is treated as having no indexes.
        if (link.getIndexes() != null) {
            for (LinkIndex index : link.getIndexes()) {
                if (index.getName().equals(indexSnapshot.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The document class is looked up by name; its index is looked up within the document class,
     * and the link index within the link.
     */
    private void synchronizeLinkConnections(LinkSnapshot snapshot, Link link) {
        for (LinkConnectionSnapshot connectionSnapshot : snapshot.getConnections()) {
            if (!existLinkConnection(link, connectionSnapshot)) {
                LinkConnection linkConnection = new LinkConnection();
                linkConnection.setDocumentClass(this.documentClassService
                        .findOneByProperty("name", connectionSnapshot.getDocumentClassName()));
                linkConnection.setDocumentClassIndex(
                        findDocumentClassIndex(linkConnection.getDocumentClass(), connectionSnapshot.getDocumentClassIndexName()));
                // An empty Optional from getLinkIndexByName becomes a null link index on the
                // connection.
                linkConnection.setLinkIndex(
                        this.linkService.getLinkIndexByName(link.getId(), connectionSnapshot.getLinkIndexName()).orElse(null));
                linkConnection.setLink(link);
                this.linkConnectionDao.save(linkConnection);
            }
        }
    }

    /**
     * Queried, not read from the class's collection, which misses indexes added in this run.
     */
    private DocumentClassIndex findDocumentClassIndex(DocumentClass documentClass, String indexName) {
        if (documentClass != null) {
            for (DocumentClassIndex index : this.documentClassIndexDao.findByDocumentClassId(documentClass.getId())) {
                if (index.getName().equals(indexName)) {
                    return index;
                }
            }
        }
        return null;
    }

    private boolean existLinkConnection(Link link, LinkConnectionSnapshot connectionSnapshot) {
        // A connection counts as present only when the document class name, the document class
        // index name and the link index name all match.
        if (link.getConnections() != null) {
            for (LinkConnection connection : link.getConnections()) {
                if (connection.getDocumentClass().getName().equals(connectionSnapshot.getDocumentClassName()) &&
                        connection.getDocumentClassIndex().getName().equals(connectionSnapshot.getDocumentClassIndexName()) &&
                        connection.getLinkIndex().getName().equals(connectionSnapshot.getLinkIndexName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Map<String, Device> devices() {
        // The per-run caches live in the registered context rather than in fields, and the cast
        // depends on the registration in the constructor.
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
     * Name-keyed caches for one run; clear empties all four maps.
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
