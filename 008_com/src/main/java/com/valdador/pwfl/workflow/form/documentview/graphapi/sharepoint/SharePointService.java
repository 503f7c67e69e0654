package com.valdador.pwfl.workflow.form.documentview.graphapi.sharepoint;

import java.util.List;

/**
 * Directory and path arguments take either a path or an item id, as each method's doc states.
 * getDirectoryStructureFromRoot resolves its path under the SharePoint root instead. Upload
 * results keep successful and failed documents in separate lists, and failures are keyed by
 * document id. With isLiteVersion true, the returned tree has folders only.
 */
public interface SharePointService {
    /**
     * Returns all files in given directory.
     * By given directory path, user can specify directory id also.
     *
     * @param directory path to directory
     * @return list of files
     */
    List<SharePointFile> getFilesFromDirectory(String directory);

    /**
     * Returns folder structure of given directory.
     * By given directory path, user can specify directory id also.
     *
     * @param directory directory name in SharePoint
     * @param isLiteVersion if false return whole folder structure, otherwise folders only
     * @return object which contains all folders and files under directory
     */
    SharePointDirectory getDirectoryStructure(String directory, boolean isLiteVersion);

    /**
     * Returns folder structure of given directory under SharePoint root.
     *
     * @param directory directory path under SharePoint root
     * @param isLiteVersion if false return whole folder structure, otherwise folders only
     * @return object which contains all folders and files under directory
     */
    SharePointDirectory getDirectoryStructureFromRoot(String directory, boolean isLiteVersion);

    /**
     * Returns folder structure of given directory.
     * Method removes first parent folder and it's files.
     *
     * @param path path to directory as id or path
     * @return object which contains all folders and files under directory
     */
    SharePointDirectory getDirectoryStructureOrphans(String path);

    /**
     * Get particular version of given sharepoint file
     *
     * @param sharepointFilePath sharepoint path
     * @param fileType file format in which file is returned
     * @return SharePointFile body stream
     */
    SharePointFileContent getFile(String sharepointFilePath, SharePointFileType fileType);

    /**
     * Uploads given documents to indicated directory.
     * By given directory path, user can specify directory id also.
     *
     * @param docId               document ids
     * @param sharePointDirectory path to directory
     * @param fileVersion         file version
     */
    SharePointUploadResult uploadFilesToDirectory(List<Long> docId, String sharePointDirectory, String fileVersion);

    /**
     * Uploads given documents to indicated directory.
     * By given directory path, user can specify directory id also.
     *
     * @param docId               document ids
     * @param sharePointDirectory path to directory
     */
    SharePointUploadResult uploadFilesToDirectory(List<Long> docId, String sharePointDirectory);

    /**
     * Update given file in sharepoint with given document.
     *
     * @param sharePointFile SharePoint file
     * @param docId           document id
     */
    SharePointFile updateFileInSharePoint(String sharePointFile, Long docId);

    /**
     * Returns share link of given resource path
     *
     * @param path path to file
     */
    String generateShortLivePreviewLink(String path);
}
