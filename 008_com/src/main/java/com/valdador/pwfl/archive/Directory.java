/*
 * JPA entity for a row in pm_directories. It is a named directory with size, threshold and
 * free-space figures, linked lazily to its device, to a parent root directory in the same table
 * and to its document classes. Like Device it uses property access, with an id from
 * pm_directories_id_seq. Its one derived value, the true free space, is fetched through the
 * archive storage service and stored back into the entity.
 */
package com.valdador.pwfl.archive;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valdador.pwfl.util.ServiceFactory;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;

@Entity
@Table(name = "pm_directories")
@AllArgsConstructor
@Builder
@SequenceGenerator(name = "pm_directories_id_seq", sequenceName = "pm_directories_id_seq")
public class Directory {

    /**
     * Association names for the docClasses, device and rootDir properties.
     */
    public static final String JOIN_DOC_CLASSES = "docClasses";
    public static final String JOIN_DEVICE = "device";
    public static final String JOIN_ROOT_DIR = "rootDir";

    private Long id;
    private Directory rootDir;

    private Device device;

    private String directoryName;

    private Long directorySize;

    private Long directoryThreshold;

    private Long directoryFreeSpace;

    private Set<DocumentClass> docClasses;

    public Directory(Long id) {
        this.id = id;
    }

    public Directory() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_directories_id_seq")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Self-reference to another row of this table through column rootdirectoryid, loaded only when
     * first accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rootdirectoryid")
    public Directory getRootDir() {
        return rootDir;
    }

    public void setRootDir(Directory rootDir) {
        this.rootDir = rootDir;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "deviceid")
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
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

    public void setDirectoryThreshold(Long treshold) {
        this.directoryThreshold = treshold;
    }

    public Long getDirectoryFreeSpace() {
        return directoryFreeSpace;
    }

    public void setDirectoryFreeSpace(Long directoryFreeSpace) {
        this.directoryFreeSpace = directoryFreeSpace;
    }

    /**
     * Unlike Device.getDirectories this getter does no lazy creation, so it can return null on a
     * new instance; cascade ALL passes every operation on to the document classes.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.ALL}, mappedBy = "directory")
    public Set<DocumentClass> getDocClasses() {
        return docClasses;
    }

    public void setDocClasses(Set<DocumentClass> documentClasses) {
        this.docClasses = documentClasses;
    }

    /**
     * Transient keeps this out of the mapping and JsonIgnore keeps it out of JSON, so neither
     * triggers the service call.
     */
    @JsonIgnore
    @Transient
    public Long getTrueDirectoryFreeSpace() {
        ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
        // Overwrites the directoryFreeSpace field, so a later getDirectoryFreeSpace returns this
        // figure too.
        directoryFreeSpace = as.getDirectoryFreeSpaceFromDB(this);
        return directoryFreeSpace;
    }
}
