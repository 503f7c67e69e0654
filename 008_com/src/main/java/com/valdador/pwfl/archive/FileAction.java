package com.valdador.pwfl.archive;

/**
 * Actions a user may take on a file, as returned by FileService.getFileActions.
 */
public enum FileAction {
    
    /**
     * A value meaning the ability show document.
     */
    SHOW,
    
    /**
     * A value meaning the ability to detach the document.
     */
    DETACH,
    
    /**
     * A value meaning the ability to change document.
     */
    CHANGE
    
}
