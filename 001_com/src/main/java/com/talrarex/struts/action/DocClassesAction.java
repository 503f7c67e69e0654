/*
 * Builds lists of archive document classes filtered by the user's rights, and serves the admin
 * page that lists them. The two public lookups share one filter: each class from the
 * document-class service is checked against a right built from its id, optionally extended with a
 * suffix. Kept classes get their translated name and description. A separate method filters the
 * DocClassTable list by the release-archive right and fills in each class's directory name from a
 * map of all archive directories. execute runs the unsuffixed lookup for an admin and forwards
 * with the list and the user's page size.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DocClassesAction extends Action {
    public static Logger log = Logger.getLogger(DocClassesAction.class);
    /**
     * Obtained once per action instance and used by completeDocument for the translations.
     */
    private DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();

    /**
     * Calls the shared filter with an empty suffix, which accepts right results 0 and 1.
     */
    public List<DocumentClass> GetDocClasses(HttpServletRequest request, String sUserName) {
       return getUserDocClasses(request, sUserName, "");
    }

    /**
     * A leading dot is added before the suffix is appended to the class's right, so partRightType
     * "x" checks that class's right followed by ".x". With a suffix, only result 0 keeps the
     * class.
     */
    public List<DocumentClass> getDocClasses(HttpServletRequest request, String sUserName, String partRightType) {
        return getUserDocClasses(request, sUserName, "." + partRightType);
    }

    private List<DocumentClass> getUserDocClasses(HttpServletRequest request, String sUserName, String partRightType) {
        log.info("GetDocClasses");
        List<DocumentClass> userDocClasses = new ArrayList<DocumentClass>();
        List<DocumentClass> allDocClasses = ServiceFactory.getDocumentClassService().getAll();
        if (allDocClasses != null) {
            for (DocumentClass docClassTable : allDocClasses) {
                int iConection = getRightResult(docClassTable, sUserName, partRightType);
                // A non-blank suffix lets only result 0 pass, while the bare class right also
                // accepts 1. A -1 from a failed check passes neither branch.
                if (StringUtils.isNotBlank(partRightType)) {
                    if (iConection == 0) {
                        userDocClasses.add(completeDocument(docClassTable));
                    }
                } else if (iConection == 0 || iConection == 1) {
                    userDocClasses.add(completeDocument(docClassTable));
                }
            }
        }
        return userDocClasses;
    }

    /**
     * Opens a connection per class, builds the right from the system, archive and docClasses
     * levels plus the class id and suffix, and returns the checkRight result. An SQLException is
     * logged and reported as -1, and the connection is closed in every case.
     */
    private int getRightResult(DocumentClass docClassTable, String sUserName, String partRightType) {
        Connection connection = null;
        try {
            connection = DBUtils.connectToDB();
            String rightType = RightTreeBuilder.builder().system().archive().docClasses().custom(docClassTable.getId()).build() + partRightType;
            return Authorization.checkRight(connection, rightType, sUserName, false, false);
        } catch (SQLException e) {
            log.error("Error while checking rights");
            return -1;
        } finally {
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Writes the translated name and description onto the passed object itself and returns that
     * same object.
     */
    private DocumentClass completeDocument(DocumentClass docClassTable) {
        docClassTable.setName(documentClassService.getDocumentClassTranslation(docClassTable.getId(), TranslatedFieldType.NAME));
        docClassTable.setDescription(documentClassService.getDocumentClassTranslation(docClassTable.getId(), TranslatedFieldType.DESCRIPTION));
        return docClassTable;
    }

    public ArrayList GetDocClassesForRelease(HttpServletRequest request, String sUserName) {
        log.info("GetDocClassesForRelease");
        DBManagement dbm = new DBManagement(request);
        ArrayList alDocClasses = dbm.GetAllDocClasses();
        ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
        List<Directory> dirs = as.getAllDirectories();
        ArrayList alOutDocClasses = new ArrayList();
        
        // Directories are keyed by their id as a string, so each class can find its directory by
        // the string form of its directory id.
        HashMap<String, Directory> hmDirectories = new HashMap<String, Directory>();
        for (int i = 0; i < dirs.size(); i++) {
            Directory dirTable = dirs.get(i);
            hmDirectories.put(dirTable.getId().toString(), dirTable);
        }

        if (alDocClasses != null) {
            for (int i = 0; i < alDocClasses.size(); i++) {
                DocClassTable docClassTable = (DocClassTable) alDocClasses.get(i);
                int iConection = -1;
                Connection connection = null;
                try {
                    // Each class opens and closes its own connection. There is no catch here,
                    // unlike getRightResult, so an exception from the check propagates once the
                    // finally has closed the connection.
                    connection = DBManagement.ConnectToDB();
                    String rightLevel = RightTreeBuilder.builder().system().archive().docClasses().custom(docClassTable.getId()).release()
                            .archive().build();
                    iConection = Authorization.CheckRight(rightLevel, sUserName, false, connection);
                } finally {
                    DBManagement.CloseConnection(connection);
                }
                // Results 0 and 1 keep the class, which is given its directory's name before being
                // added.
                if (iConection == 0 || iConection == 1) {
                    String sDocClassDirId = docClassTable.getDocClassDirectoryId().toString();
                    Directory directoriesTable = hmDirectories.get(sDocClassDirId);
                    docClassTable.setDocClassDirectoryName(directoriesTable.getDirectoryName());
                    alOutDocClasses.add(docClassTable);
                }
            }
        }
        log.info("GetDocClassesForRelease OK");
        return alOutDocClasses;
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        log.info("******************************DocClassesAction********************");
        HttpSession session = request.getSession(false);
        String sUserName = session != null ? (String) session.getAttribute("username") : null;
        // A missing session goes to welcome here rather than disconnect, the same as a non-admin.
        if (session == null || sUserName == null) {
            return mapping.findForward("welcome");
        }
        if (!Authorization.checkIsUserAdmin(sUserName)) {
            return mapping.findForward("welcome");
        }

        int iPageSize = UsersManagement.getUserDefinedPageSize(sUserName);

        List<DocumentClass> alDocClasses = GetDocClasses(request, sUserName);

        log.info("alDocClasses size:" + alDocClasses.size());

        request.setAttribute("alDocClasses", alDocClasses);
        request.setAttribute("iPageSize", iPageSize);

        return mapping.findForward("showDocClasses");
    }
}
