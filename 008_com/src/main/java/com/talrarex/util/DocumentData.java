/*
 * Holds one archive document's identifiers, expiry state and a list of index name/value pairs,
 * filled from a database row map, from plain arguments or from a WfDocument. Each constructor
 * creates the empty index list first and then sets its fields. getValue flattens that list into an
 * array of values in list order. The document class name is looked up from the document class
 * service the first time it is read while blank, and instances sort by file id.
 */
package com.talrarex.util;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Klasa odpowiedzialna za przechowywanie danych dokumentu i jego indeksów.
 */
public class DocumentData implements Comparable<DocumentData>, Serializable {
    
    /**
     * Every constructor replaces the initial null with an empty ArrayList, but setAlIndecies can
     * store null again, and getValue then returns null instead of an array.
     */
    private List<IndexData> alIndecies = null;
    
    private long lDocumentId;
    private long lDocClassId;
    private String lDocClassName;
    private String docClassViewName;
    private long lFileId;
    private String sExpiretionDate;
    private String sDocumentDate;
    private long lDocumentRights;
	private boolean expired;
    
    
    
    
    
    private String sProcessId;
    private String sActivityId;
    
    
    public DocumentData(Map<String, Object> idxData) {
    	if (null == alIndecies) {
    		alIndecies = new ArrayList<IndexData>();
    	}
    	
    	// The map must hold "id" and "fileid" as Long values; a missing key unboxes null into the
    	// primitive field and throws NullPointerException.
    	this.lDocumentId = (Long)idxData.get("id");
	    this.lFileId     = (Long)idxData.get("fileid");
	    Date expirationDate = (Date)idxData.get("expiretion_date");
	    // The pattern gives a four-digit year, two-digit month and day, then 24-hour time; a null
	    // expiry date becomes an empty string rather than null.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    this.sExpiretionDate = expirationDate != null ? sdf.format(expirationDate) : "";
	    // The row map carries no document date, so it is set empty here.
	    this.sDocumentDate   = "";
	    // The "expired" entry must be an Integer; only exactly 1 marks the document expired, so 0,
	    // 2 or -1 all give false, and a missing entry throws on unboxing.
	    int expired = (Integer) idxData.get("expired");
	    this.expired = (expired == 1);
    }
    
    /**
     * Konstruktor ustawiający najważniejsze argumenty dotyczące dokumentu.
     * @param documentId
     * @param fileId
     * @param expiretionDate
     * @param documentDate
     */
    public DocumentData(long documentId, long fileId, String expiretionDate, 
            String documentDate, int expired) {
        if (null == alIndecies) {
            alIndecies = new ArrayList<IndexData>();
        }
        this.lDocumentId   = documentId;
        this.lFileId       = fileId;
        this.sExpiretionDate  = expiretionDate;
        this.sDocumentDate    = documentDate;
		// Same flag rule as the map constructor: only 1 means expired.
		this.expired = (expired == 1);
    }
    
    /**
     * Konstruktor ustawia jedynie listę indeksów.
     */
    public DocumentData() {
        if (null == alIndecies) {
            alIndecies = new ArrayList<IndexData>();
        }
    }
    
    /**
     * Konstruktor kopiujący dane z dokumentu.
     * @param document
     */
    public DocumentData(WfDocument document) {
    	if (null == alIndecies) {
            alIndecies = new ArrayList<IndexData>();
        }
    	
    	// Each IndexInfo becomes an IndexData with the same id and name; its value is copied as
    	// text only when present, otherwise it stays unset on the IndexData.
    	for (IndexInfo ii : document.getIndexes()) {
    		IndexData id = new IndexData();
    		id.setId(ii.getId());
    		if (ii.getValue() != null) {
    			id.setValue(String.valueOf(ii.getValue()));
    		}
    		id.setName(ii.getName());
    		this.alIndecies.add(id);
    	}
    	

		this.setExpired(document.isExpired());
    	this.setLDocClassId(document.getDocumentClassId());
    	this.setLDocumentId(document.getId());
    	// The document must have an attached file, since its id is read without a null check.
    	this.setLFileId(document.getFile().getId());
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // Uses the same format and empty-string fallback as the map constructor, so both sources
	    // give comparable expiry strings.
	    this.sExpiretionDate = document.getExpirationDate() != null ? sdf.format(document.getExpirationDate()) : "";
    }
    
    /**
     * @return the alIndecies
     */
    public List<IndexData> getAlIndecies() {
        return alIndecies;
    }

    /**
     * @param alIndecies the alIndecies to set
     */
    public void setAlIndecies(List<IndexData> alIndecies) {
        this.alIndecies = alIndecies;
    }

    /**
     * @return the lDocumentId
     */
    public long getLDocumentId() {
        return lDocumentId;
    }

    /**
     * @param documentId the lDocumentId to set
     */
    public void setLDocumentId(long documentId) {
        lDocumentId = documentId;
    }

    /**
     * @return the lFileId
     */
    public long getLFileId() {
        return lFileId;
    }

    /**
     * @param fileId the lFileId to set
     */
    public void setLFileId(long fileId) {
        lFileId = fileId;
    }

    /**
     * @return the sDocumentDate
     */
    public String getSDocumentDate() {
        return sDocumentDate;
    }

    /**
     * @param documentDate the sDocumentDate to set
     */
    public void setSDocumentDate(String documentDate) {
        sDocumentDate = documentDate;
    }

    /**
     * @return the sExpiretionDate
     */
    public String getSExpiretionDate() {
        return sExpiretionDate;
    }

    /**
     * @param expiretionDate the sExpiretionDate to set
     */
    public void setSExpiretionDate(String expiretionDate) {
        sExpiretionDate = expiretionDate;
    }
    
    /**
     * 
     * @return asValues
     */
    public String[] getValue() {
        int iSize = 0;
        
        String[] asValues = null;
        // A null list yields null, an empty list yields a zero-length array; entry i of the result
        // is the value of index i, which may be null for indexes copied without a value.
        if (null != alIndecies) {
            iSize = alIndecies.size();
            asValues = new String[iSize];
        
            for (int i=0; i<iSize; i++) {
                IndexData indexData = alIndecies.get(i);
                asValues[i] = indexData.getValue();
            }
        }
        
        return asValues;
    }

    /**
     * @return the lDocClassId
     */
    public long getLDocClassId() {
        return lDocClassId;
    }

    /**
     * @param docClassId the lDocClassId to set
     */
    public void setLDocClassId(long docClassId) {
        lDocClassId = docClassId;
    }

    /**
     * @return the lDocClassName
     */
    public String getLDocClassName() {
    	// A null or empty name triggers a lookup by lDocClassId and stores the result, so later
    	// calls return the cached name without calling the service; if the id was never set it is
    	// still 0 when looked up.
    	if ( lDocClassName == null ||
	    	lDocClassName.compareTo("") == 0 ) {

    		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
    		DocumentClass docClassTable = dcs.get(lDocClassId);
    		lDocClassName = docClassTable.getName();
    	}

        return lDocClassName;
    }

    /**
     * @param docClassName the lDocClassName to set
     */
    public void setLDocClassName(String docClassName) {
        lDocClassName = docClassName;
    }

    /**
     * @return the docClassViewName
     */
    public String getDocClassViewName() {
        return docClassViewName;
    }

    /**
     * @param docClassViewName the docClassViewName to set
     */
    public void setDocClassViewName(String docClassViewName) {
        this.docClassViewName = docClassViewName;
    }

    /**
     * @return the sActivityId
     */
    public String getSActivityId() {
        return sActivityId;
    }

    /**
     * @param activityId the sActivityId to set
     */
    public void setSActivityId(String activityId) {
        sActivityId = activityId;
    }
    
    
    /**
     * @return the sProcessId
     */
    public String getSProcessId() {
        return sProcessId;
    }

    /**
     * @param processId the sProcessId to set
     */
    public void setSProcessId(String processId) {
        sProcessId = processId;
    }


    /**
     * @return the lDocumentRights
     */
    public long getLDocumentRights() {
        return lDocumentRights;
    }

    /**
     * @param documentRights the lDocumentRights to set
     */
    public void setLDocumentRights(long documentRights) {
        lDocumentRights = documentRights;
    }
    
      @Override
      public int compareTo(DocumentData o) {

	// Orders by file id only: file ids 7 and 12 give a negative result so 7 sorts first, and two
	// documents sharing a file id compare as equal even when their document ids differ.
	return new Long(this.lFileId).compareTo(new Long(o.getLFileId()));
        
    }

	/**
	 * Returns the flag set by a constructor or setExpired; it is not recalculated from
	 * sExpiretionDate.
	 */
	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

}
