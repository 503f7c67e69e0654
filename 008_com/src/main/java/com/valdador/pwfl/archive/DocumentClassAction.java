/*
 * Persists one automatic action of a document class as a row of pm_actions and converts between
 * the stored strings and the platform's event and handler enums. The source column holds an event
 * name and the type column holds a handler name, and each can be set either as a raw string or
 * from its enum. setType(DocumentHandlerTypes) and getHandlerType are inverse mappings over the
 * same six strings, so a string added to one must be added to the other. Unknown enum values or
 * stored strings are rejected with an exception rather than stored or returned.
 */
package com.valdador.pwfl.archive;

import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentHandlerTypes;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.exception.ServiceException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The class is responsible for actions performed automatically on documents in
 * the archive.
 *
 **/
@Entity
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Table(name = "pm_actions")
@SequenceGenerator(name = "pm_actions_id_seq", sequenceName = "pm_actions_id_seq")
public class DocumentClassAction {

    /**
     * Equals the name of the documentClass field, so it can be passed wherever the lazy
     * many-to-one relation to the owning class has to be named as a join or fetch path.
     */
    public static final String JOIN_DOCUMENT_CLASS = "documentClass";

    /**
     * Identifier of the action.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_actions_id_seq")
    private Long id;

    /**
     * The name of the action.
     */
    @Column(name = "actionname")
    private String name;

    /**
     * Source (event name) of the action, see {@link #getSourceName(DocumentEventTypes)}.
     */
    @Column(name = "actionsource")
    private String source;

    /**
     * Determines whether the action is invoked for a new version of a file.
     */
    @Column(name = "invokefornewversion")
    private Boolean invokeForNewVersion;

    /**
     * Specifies which type of action will be taken place: createNewProcess, addDocToProcess, deleteDocument,
     * rewriteIdxFromProcessToDoc, rewriteIdxFromDocToProcess or runScript.
     *
     **/
    @Column(name = "actiontype")
    private String type;

    /**
     * First value of the action.
     */
    @Column(name = "actionvalue")
    private String value;


    /**
     * Second value of the action.
     */
    @Column(name = "actionvalue2")
    private String value2;

    /**
     * Specifies if the action should be invoked even when an archive document is marked as closed.
     **/
    @Column(name = "include_closed", nullable = false)
    private Boolean includeClosed;

    /**
     * The <i>m:1</i> relation with the related document class.
     */
    @JoinColumn(name = "docclassid")
    @ManyToOne(fetch = FetchType.LAZY)
    private DocumentClass documentClass;

    /**
     * Stores the string unchanged, with no check that it is one of the names produced by
     * getSourceName.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Converts the event through getSourceName before storing, so only names from that switch end
     * up in the column; for example DOCUMENT_EXPIRED is stored as "expireDocument".
     */
    @Transient
    public void setSource(DocumentEventTypes type) {
        this.source = getSourceName(type);
    }

    /**
     * Accepts any string, so a value outside the six handler names is only caught later, when
     * getHandlerType is called.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Each handler constant is compared with equals against the argument, so a null argument
     * matches no branch and reaches the exception. For example RUN_SCRIPT stores "runScript",
     * which getHandlerType turns back into RUN_SCRIPT.
     */
    @Transient
    public void setType(DocumentHandlerTypes type) {
        if (DocumentHandlerTypes.CREATE_NEW_PROCESS.equals(type)) {
            this.type = "createNewProcess";
        } else if (DocumentHandlerTypes.ADD_DOC_TO_PROCESS.equals(type)) {
            this.type = "addDocToProcess";
        } else if (DocumentHandlerTypes.DELETE_DOCUMENT.equals(type)) {
            this.type = "deleteDocument";
        } else if (DocumentHandlerTypes.REWRITE_IDX_FROM_PROCESS_TO_DOC.equals(type)) {
            this.type = "rewriteIdxFromProcessToDoc";
        } else if (DocumentHandlerTypes.REWRITE_IDX_FROM_DOC_TO_PROCESS.equals(type)) {
            this.type = "rewriteIdxFromDocToProcess";
        } else if (DocumentHandlerTypes.RUN_SCRIPT.equals(type)) {
            this.type = "runScript";
        } else {
            // The offending value is passed as the message argument so the localized error can
            // show it.
            throw new ServiceException(MessageHelper.getMessage("Nieprawidlowa_nazwa_typu_akcji", new Object[]{type}));
        }

    }

    /**
     * Reverses the mapping of setType(DocumentHandlerTypes) by exact, case-sensitive string
     * comparison, so "RunScript" would not match "runScript" and would throw.
     */
    @Transient
    public DocumentHandlerTypes getHandlerType() {
        if (type.equals("createNewProcess")) {
            return DocumentHandlerTypes.CREATE_NEW_PROCESS;
        } else if (type.equals("addDocToProcess")) {
            return DocumentHandlerTypes.ADD_DOC_TO_PROCESS;
        } else if (type.equals("deleteDocument")) {
            return DocumentHandlerTypes.DELETE_DOCUMENT;
        } else if (type.equals("rewriteIdxFromProcessToDoc")) {
            return DocumentHandlerTypes.REWRITE_IDX_FROM_PROCESS_TO_DOC;
        } else if (type.equals("rewriteIdxFromDocToProcess")) {
            return DocumentHandlerTypes.REWRITE_IDX_FROM_DOC_TO_PROCESS;
        } else if (type.equals("runScript")) {
            return DocumentHandlerTypes.RUN_SCRIPT;
        } else {
            throw new ServiceException(MessageHelper.getMessage("Nieprawidlowa_nazwa_typu_akcji", new Object[]{type}));
        }
    }

    /**
     * Declared as an instance method although it reads no field, and setSource(DocumentEventTypes)
     * relies on it to produce the stored source string. Each listed event maps to a fixed name,
     * for example ADD_DOCUMENT_TO_PROCESS to "attachDocument".
     */
    @Transient
    public String getSourceName(DocumentEventTypes eventType) {
        switch (eventType) {
            case NEW_DOCUMENT_IN_ARCHIVE:
                return "newDocumentInArchive";
            case NEW_DOCUMENT_IN_PROCESS:
                return "newDocumentInProcess";
            case CHANGE_PROCESS_DATA:
                return "changeProcessData";
            case DELETE_DOCUMENT_FROM_PROCESS:
                return "dettachDocument";
            case DELETE_DOCUMENT_FROM_ARCHIVE:
                return "deleteDocumentFromArchive";
            case DOCUMENT_EXPIRED:
                return "expireDocument";
            case ADD_DOCUMENT_TO_PROCESS:
                return "attachDocument";
            // Any event constant not listed above is rejected here, so a new event type needs a
            // case before it can be used as a source.
            default:
                throw new IllegalArgumentException(MessageHelper.getMessage("Nieobslugiwany_typ_zdarzenia"));
        }
    }
}
