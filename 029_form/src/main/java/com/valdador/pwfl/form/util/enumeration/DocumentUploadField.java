/*
 * Lists the field keys of a document upload, each constant carrying the exact key text, such as
 * "files[0]" for the first file.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum DocumentUploadField {

	FIRST_FILE ("files[0]"), PROCESS_ID ("processId"), ACTIVITY_ID ("activityId"), DESCRIPTION ("description"), DOCUMENT_CLASS_ID ("documentClassId"), 
	SAVE_AS_NEW_VERSION ("saveAsNewVersion"), INDEX_PREFIX ("indexes"), TEMPLATE_ID ("templateId"), FILE ("file"), COMMENT ("comment"), DOCUMENT_NAME ("documentName");
		
	private String name;
	
	DocumentUploadField(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
