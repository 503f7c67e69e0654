package com.talrarex.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Deprecated bean for one document class row. The constructor and UpdateDocClassTable set only
 * seven fields. Id, directory name, cipher, key length, FTS server, order and index fields are set
 * only through their setters.
 */
@Deprecated
public class DocClassTable {
	private Long id;
	private String docClassName;
	private String docClassDescription;
	private String docClassExpiretionDate;
	private String docClassExpiretionType;
	private Long docClassDirectoryId;
	private String docClassDirectoryName;
	private String docClassEncoding;
	private String docClassCompressing;
	private String cipherAlgorithm;
    private Long keyLength;
    private Long docClassFTSServerId;
    private Long docClassOrderId;
    private String docClassIndex;
    private String docClassIndexPath;
	
	/**
	 * Leaves id and the eight setter-only fields null. A row built here has no id until setId is
	 * called.
	 */
	public DocClassTable(
			String docClassName, 
			String docClassDescription, 
			String docClassExpiretionDate, 
			String docClassExpiretionType, 
			Long docClassDirectoryId,			 
			String docClassEncoding, 
			String docClassCompressing) {
		this.docClassName            = docClassName;
		this.docClassDescription     = docClassDescription;
		this.docClassExpiretionDate  = docClassExpiretionDate;
		this.docClassExpiretionType  = docClassExpiretionType;
		this.docClassDirectoryId     = docClassDirectoryId;
		this.docClassEncoding        = docClassEncoding;
		this.docClassCompressing     = docClassCompressing;
	}
	
	/**
	 * Overwrites exactly the seven fields the constructor sets, null arguments included. Id,
	 * directory name, cipher, key length, FTS server, order and index fields keep their current
	 * values.
	 */
	public void UpdateDocClassTable(
			String docClassName, 
			String docClassDescription, 
			String docClassExpiretionDate, 
			String docClassExpiretionType, 
			Long docClassDirectoryId, 			
			String docClassEncoding, 
			String docClassCompressing) {
		this.docClassName            = docClassName;
		this.docClassDescription     = docClassDescription;
		this.docClassExpiretionDate  = docClassExpiretionDate;
		this.docClassExpiretionType  = docClassExpiretionType;
		this.docClassDirectoryId     = docClassDirectoryId;
		this.docClassEncoding        = docClassEncoding;
		this.docClassCompressing     = docClassCompressing;
	}
	
	
	/**
	 * No-argument form leaves every field null, so getExpirationTime throws NullPointerException
	 * until an expiration type is set.
	 */
	public DocClassTable() {}
	
	/**
	 * @return the docClassCompressing
	 */
	public String getDocClassCompressing() {
		return docClassCompressing;
	}

	/**
	 * @param docClassCompressing the docClassCompressing to set
	 */
	public void setDocClassCompressing(String docClassCompressing) {
		this.docClassCompressing = docClassCompressing;
	}

	/**
	 * @return the docClassDescription
	 */
	public String getDocClassDescription() {
		return docClassDescription;
	}

	/**
	 * @param docClassDescription the docClassDescription to set
	 */
	public void setDocClassDescription(String docClassDescription) {
		this.docClassDescription = docClassDescription;
	}

	/**
	 * @return the docClassDirectoryId
	 */
	public Long getDocClassDirectoryId() {
		return docClassDirectoryId;
	}

	/**
	 * @param docClassDirectoryId the docClassDirectoryId to set
	 */
	public void setDocClassDirectoryId(Long docClassDirectoryId) {
		this.docClassDirectoryId = docClassDirectoryId;
	}

	/**
	 * @return the docClassEncoding
	 */
	public String getDocClassEncoding() {
		return docClassEncoding;
	}

	/**
	 * @param docClassEncoding the docClassEncoding to set
	 */
	public void setDocClassEncoding(String docClassEncoding) {
		this.docClassEncoding = docClassEncoding;
	}

	/**
	 * @return the docClassExpiretionDate
	 */
	public String getDocClassExpiretionDate() {
		return docClassExpiretionDate;
	}

	/**
	 * @param docClassExpiretionDate the docClassExpiretionDate to set
	 */
	public void setDocClassExpiretionDate(String docClassExpiretionDate) {
		this.docClassExpiretionDate = docClassExpiretionDate;
	}

	/**
	 * @return the docClassExpiretionType
	 */
	public String getDocClassExpiretionType() {
		return docClassExpiretionType;
	}

	/**
	 * @param docClassExpiretionType the docClassExpiretionType to set
	 */
	public void setDocClassExpiretionType(String docClassExpiretionType) {
		this.docClassExpiretionType = docClassExpiretionType;
	}

	/**
	 * @return the docClassFTSServerId
	 */
	public Long getDocClassFTSServerId() {
		return docClassFTSServerId;
	}

	/**
	 * @param docClassFTSServerId the docClassFTSServerId to set
	 */
	public void setDocClassFTSServerId(Long docClassFTSServerId) {
		this.docClassFTSServerId = docClassFTSServerId;
	}

	/**
	 * @return the docClassName
	 */
	public String getDocClassName() {
		return docClassName;
	}

	/**
	 * @param docClassName the docClassName to set
	 */
	public void setDocClassName(String docClassName) {
		this.docClassName = docClassName;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the docClassDirectoryName
	 */
	public String getDocClassDirectoryName() {
		return docClassDirectoryName;
	}

	/**
	 * @param docClassDirectoryName the docClassDirectoryName to set
	 */
	public void setDocClassDirectoryName(String docClassDirectoryName) {
		this.docClassDirectoryName = docClassDirectoryName;
	}

	/**
	 * @return the cipherAlgorithm
	 */
	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	/**
	 * @param cipherAlgorithm the cipherAlgorithm to set
	 */
	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	/**
	 * @return the keyLength
	 */
	public Long getKeyLength() {
		return keyLength;
	}

	/**
	 * @param keyLength the keyLength to set
	 */
	public void setKeyLength(Long keyLength) {
		this.keyLength = keyLength;
	}

	/**
	 * @return the docClassOrderId
	 */
	public Long getDocClassOrderId() {
		return docClassOrderId;
	}

	/**
	 * @param docClassOrderId the docClassOrderId to set
	 */
	public void setDocClassOrderId(Long docClassOrderId) {
		this.docClassOrderId = docClassOrderId;
	}

	/**
	 * @return the docClassIndex
	 */
	public String getDocClassIndex() {
		return docClassIndex;
	}

	/**
	 * @param docClassIndex the docClassIndex to set
	 */
	public void setDocClassIndex(String docClassIndex) {
		this.docClassIndex = docClassIndex;
	}

	/**
	 * @return the docClassIndexPath
	 */
	public String getDocClassIndexPath() {
		return docClassIndexPath;
	}

	/**
	 * @param docClassIndexPath the docClassIndexPath to set
	 */
	public void setDocClassIndexPath(String docClassIndexPath) {
		this.docClassIndexPath = docClassIndexPath;
	}
        
    /**
     * The meaning of docClassExpiretionDate depends on docClassExpiretionType. A null type gives
     * NullPointerException. A type other than the three handled here gives a bare Exception with
     * no message.
     */
    public Date getExpirationTime() throws ParseException, Exception {
        if (docClassExpiretionType.equals("endDay")) {
            // "endDay" means the date field holds a calendar date. Single-letter pattern fields
            // take any number of digits, so padded and unpadded months and days both parse. The
            // result is midnight of that day in the default time zone. Text that does not match
            // throws ParseException.
            return new SimpleDateFormat("y-M-d").parse(this.docClassExpiretionDate);
        }
        // "period" and "dayCnt" are handled identically: the date field holds a whole number of
        // days counted from now. For example, "30" gives the current moment plus 30 days with the
        // time of day kept, and "-2" gives a moment in the past. Non-numeric text throws
        // NumberFormatException.
        if (docClassExpiretionType.equals("period") || docClassExpiretionType.equals("dayCnt")) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // Adding to DAY_OF_MONTH carries over into month and year, so 40 days from the 25th
            // lands in a later month.
            c.add(Calendar.DAY_OF_MONTH, Integer.valueOf(this.docClassExpiretionDate));
            return c.getTime();
        }
        throw new Exception();
    }
	
}
