/*
 * Maps a row of pm_files describing one stored file: its required document class, storage flags
 * and cipher settings, original and system names, directory and external drive ids. Its single
 * version is fetched eagerly in the same join. Persisting or removing a file cascades to that
 * version and to its activity documents.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.workflow.activity.ActivityDocument;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.io.FilenameUtils;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "pm_files")
@SequenceGenerator(name = "files_id_seq", sequenceName = "files_id_seq")
@NoArgsConstructor
@Getter
@Setter
public class WfFile {

    public static final String JOIN_DOC_CLASS = "documentClass";
    public static final String JOIN_VERSION = "version";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "files_id_seq")
    private long id;
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "docclassid", nullable = false)
    private DocumentClass documentClass;
    private String description;
    private boolean compressed;
    private boolean encrypted;
    private String cipherAlgorithm;
    private String cipherKey;
    @Column(name = "cipheriv")
    private String cipherIV;
    /**
     * fileName holds the original name (org_name); systemFileName (name) is the name that
     * getFullPath joins to path.
     */
    @Column(name = "org_name")
    private String fileName;
    @Column(name = "name")
    private String systemFileName;
    @Column(name = "file_date")
    private Date fileDate;
    private String path;
    private String uploader;
    @Column(name = "file_size")
    private long size;
    @Column(name = "one_drive_item_id")
    private String oneDriveItemId;
    @Column(name = "google_drive_file_id")
    private String googleDriveFileId;
    private UUID guid;

    @Fetch(FetchMode.JOIN)
    @OneToOne(cascade = {CascadeType.ALL}, fetch = FetchType.EAGER, mappedBy = "file")
    private WfFileVersion version;

    @OneToMany(cascade = {CascadeType.ALL}, mappedBy = "file")
    private Set<ActivityDocument> activityDocuments;

    /**
     * Unboxes documentId, so a null argument throws NullPointerException.
     */
    public WfFile(Long documentId) {
        this.id = documentId;
    }

    public WfFile(long id, String filename) {
        this.id = id;
        this.fileName = filename;
    }

    /**
     * Joins path and system name with a slash and normalizes the result through FilenameUtils, so
     * "/data/files/" plus "a.pdf" gives "/data/files/a.pdf" with the doubled separator collapsed
     * and the platform's separator used. A path whose ".." climbs above its root yields null.
     */
    public @Transient String getFullPath() {
        return FilenameUtils.normalize(getPath() + "/" + getSystemFileName());
    }

    /**
     * Creates the set on first use. ActivityDocument.file owns the relation, so the caller must
     * also set that side for the row to be linked.
     */
    public void addActivityDocument(ActivityDocument activityDocument) {
        if (activityDocuments == null) {
            activityDocuments = new HashSet<>();
        }
        activityDocuments.add(activityDocument);
    }

}
