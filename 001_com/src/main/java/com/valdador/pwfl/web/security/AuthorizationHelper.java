/*
 * Central access checks for controllers, built on the user from UserContext and on
 * Authorization.checkRight results. The assert* methods run a caller-supplied callback and then
 * throw when access is refused. The ensure* methods instead wrap a Callable: they return 200 with
 * its result when access is granted and 403 otherwise, without calling it. Document-by-link access
 * goes through validateDocumentByLinkAccess, which returns a DocumentByLinkAccessResult, and
 * documentByLinkAccessDenied maps a failed result to an HTTP status. Each public check is traced
 * through Glowroot, and the trace messages pull the user name from the private userName().
 */
package com.valdador.pwfl.web.security;

import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.glowroot.GlowrootHelper;
import com.valdador.pwfl.web.security.exception.NoRightsException;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.workflow.CheckProcessAccess;

import java.util.UUID;
import java.util.concurrent.Callable;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.glowroot.agent.api.Instrumentation.TraceEntry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@Slf4j
public class AuthorizationHelper {

    /**
     * Decides process visibility for a user and a process id, with an optional right key.
     */
    private final CheckProcessAccess checkProcessAccess;
    private final FileService fileService;
    private final FileFinder fileFinder;
    /**
     * Used only by userName(), which the Glowroot trace messages use to add the current user.
     */
    private final GlowrootHelper glowrootHelper;

    @TraceEntry(timer = "Asserting access to process id by user", message = "Asserting access to process id [{{0}}] by user [{{this.userName}}]")
    public void assertProcessAccess(final String processId, final Runnable callbackIfHasNoRights) {
        // With no active user context access is refused as well, as ensureProcessAccess answers
        // 403 in the same case.
        if (!UserContext.isActive() || !checkProcessAccess.canUserViewProcessHistory(UserContext.current().getUser().getUserName(), processId, null)) {
            // The callback runs before the throw, so any side effect the caller needs happens
            // before NotFullRightsException propagates.
            callbackIfHasNoRights.run();
            throw new NotFullRightsException();
        }
    }

    @SneakyThrows
    @TraceEntry(timer = "Ensuring process id access", message = "Ensuring process id access [{{0}}] by user [{{this.userName}}]")
    public <T> ResponseEntity<T> ensureProcessAccess(final String processId, final String rightKey, final Callable<T> callable) {
        // Unlike assertProcessAccess, which passes null, this forwards the caller's rightKey to
        // the process check.
        if (UserContext.isActive() && checkProcessAccess.canUserViewProcessHistory(UserContext.current().getUser().getUserName(), processId, rightKey)) {
            // The callable runs only after access is granted; @SneakyThrows lets its checked
            // exceptions leave without being wrapped.
            return new ResponseEntity<>(callable.call(), HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }
    }

    @SneakyThrows
    @TraceEntry(timer = "Checking process def id access", message = "Checking process def id access [{{0}}] by user [{{this.userName}}]")
    public Boolean hasSearchProcessAccess(final String processDefId) {
        String rightLevel = RightTreeBuilder.builder().system().workflow().processes().view().custom(processDefId).build();
        // The right path is the process view node with the process definition id appended, and
        // only a checkRight result of 0 counts as access.
        return Authorization.checkRight(rightLevel, UserContext.current().getUser().getUserName(), false, false) == 0;
    }

    @SneakyThrows
    @TraceEntry(timer = "Asserting full administration rights", message = "Asserting full administration rights by user [{{this.userName}}]")
    public void assertFullAdministrationRights(final Runnable callbackIfHasNoRights) {
        final String name = UserContext.current().getUser().getUserName();
        // Requires the result 0 on the admin node; any other value, including 1, triggers the
        // callback and NotFullRightsException.
        final int right = Authorization.checkRight(RightTreeBuilder.builder().system().admin().build(), name, false, false);
        if (right != 0) {
            callbackIfHasNoRights.run();
            throw new NotFullRightsException();
        }
    }

    @SneakyThrows
    @TraceEntry(timer = "Asserting system rights", message = "Asserting system rights by user [{{this.userName}}]")
    public void assertFullSystemRights(final Runnable callbackIfHasNoRights) {
        final String name = UserContext.current().getUser().getUserName();
        // Checks the literal root path "system" rather than a path built with RightTreeBuilder.
        final int right = Authorization.checkRight("system", name, false, false);
        if (right != 0) {
            callbackIfHasNoRights.run();
            throw new NotFullRightsException();
        }
    }

    @SneakyThrows
    @TraceEntry(timer = "Asserting full custom rights", message = "Asserting full custom rights [{{0}}] by user [{{this.userName}}]")
    public void assertFullRights(final String rightsPath, final Runnable callbackIfHasNoRights) {
        final String name = UserContext.current().getUser().getUserName();
        final int right = Authorization.checkRight(rightsPath, name, false, false);
        if (right != 0) {
            callbackIfHasNoRights.run();
            // Same test as the two methods above (only 0 passes), but it throws NoRightsException
            // instead of NotFullRightsException.
            throw new NoRightsException();
        }
    }

    @SneakyThrows
    @TraceEntry(timer = "Asserting partial custom rights", message = "Asserting partial custom rights [{{0}}] by user [{{this.userName}}]")
    public void assertFullOrPartRights(final String rightsPath, final Runnable callbackIfHasNoRights) {
        final String name = UserContext.current().getUser().getUserName();
        final int right = Authorization.checkRight(rightsPath, name, false, false);
        // Only -1 is refused, so a result of 1 passes here even though assertFullRights would
        // reject it.
        if (right == -1) {
            callbackIfHasNoRights.run();
            throw new NoRightsException();
        }
    }

    /**
     * Walidacja dostępu do dokumentu za pomocą GUIDA.
     * <p>
     * Wariant dla GUID w formie String.
     */
    @TraceEntry(timer = "Validating document by link access", message = "Validating document by link access for GUID [{{0}}] by user [{{1}}]")
    public DocumentByLinkAccessResult validateDocumentByLinkAccess(final String guid, final String userName) {
        // Null, empty and whitespace-only values are all reported as INVALID_GUID, the same as a
        // malformed value.
        if (StringUtils.isBlank(guid)) {
            return DocumentByLinkAccessResult.failure(DocumentByLinkAccessResult.Status.INVALID_GUID);
        }
        UUID fileGuid;
        try {
            // UUID.fromString throws IllegalArgumentException for text that is not in UUID form,
            // and that is caught as INVALID_GUID below.
            fileGuid = UUID.fromString(guid);
        } catch (IllegalArgumentException e) {
            log.warn("Nieprawidłowy format GUID: {}", guid);
            return DocumentByLinkAccessResult.failure(DocumentByLinkAccessResult.Status.INVALID_GUID);
        }
        return validateDocumentByLinkAccess(fileGuid, userName);
    }

    /**
     * Walidacja dostępu do dokumentu za pomocą GUID.
     * <p>
     * Wariant dla GUID w formie UUID.
     */
    @TraceEntry(timer = "Validating document by link access", message = "Validating document by link access for GUID [{{0}}] by user [{{1}}]")
    public DocumentByLinkAccessResult validateDocumentByLinkAccess(final UUID guid, final String userName) {
        // A null result means no file has this GUID.
        final WfFile wfFile = fileFinder.findByGuid(guid);

        if (wfFile == null) {
            log.warn("Nie znaleziono dokumentu z GUID = {}", guid);
            return DocumentByLinkAccessResult.failure(DocumentByLinkAccessResult.Status.NOT_FOUND);
        }

        final DocumentClass docClass = wfFile.getDocumentClass();
        // The checks run in this order: existence, then the class's link-display flag, then the
        // user's rights; the first failure decides the status, so rights are only checked for
        // files whose class allows display by link.
        if (docClass == null || !docClass.isShowByLink()) {
            log.warn("Klasa dokumentów dla pliku o GUID = {} nie istnieje lub nie obsługuje wyświetlania za pomocą GUID", guid);
            return DocumentByLinkAccessResult.failure(DocumentByLinkAccessResult.Status.DOCUMENT_CLASS_NOT_SUPPORTED);
        }

        // Uses the userName parameter, not UserContext, so the caller chooses whose rights are
        // checked.
        if (!Authorization.hasRightsToDisplayDocumentByLink(docClass.getId(), userName)) {
            log.warn("Brak praw do wyświetlenia dokumentu - użytkownik: {}", userName);
            return DocumentByLinkAccessResult.failure(DocumentByLinkAccessResult.Status.FORBIDDEN);
        }

        return DocumentByLinkAccessResult.success(wfFile);
    }

    /**
     * Intended for failed results only: a SUCCESS status reaches the default branch of
     * toHttpStatus and throws IllegalStateException.
     */
    public <T> ResponseEntity<T> documentByLinkAccessDenied(DocumentByLinkAccessResult result) {
        return new ResponseEntity<>(toHttpStatus(result.getStatus()));
    }

    private HttpStatus toHttpStatus(DocumentByLinkAccessResult.Status status) {
        switch (status) {
            case INVALID_GUID:
                return HttpStatus.BAD_REQUEST;
            case NOT_FOUND:
                return HttpStatus.NOT_FOUND;
            case DOCUMENT_CLASS_NOT_SUPPORTED:
            // An unsupported class and missing rights both give 403, so the client sees no
            // difference between them.
            case FORBIDDEN:
                return HttpStatus.FORBIDDEN;
            default:
                throw new IllegalStateException("Unexpected status: " + status);
        }
    }

    @SneakyThrows
    @TraceEntry(timer = "Ensuring file id access", message = "Ensuring file id access [{{0}}] by user [{{this.userName}}]")
    public <T> ResponseEntity<T> ensureFileAccess(final Long fileId, final Callable<T> callable) {
        // Read access is checked directly against the file id, without loading the file.
        if (UserContext.isActive() && Authorization.hasRightsToReadFile(UserContext.current().getUser().getUserName(), fileId)) {
            return new ResponseEntity<>(callable.call(), HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }
    }

    @SneakyThrows
    @TraceEntry(timer = "Ensuring file id modify access", message = "Ensuring file id modify access [{{0}}] by user [{{this.userName}}]")
    public <T> ResponseEntity<T> ensureFileModifyAccess(final Long fileId, final Callable<T> callable) {
        if (UserContext.isActive()) {
            final WfFile file = fileService.getFile(fileId, "documentClass");
            // Modify rights are checked against the file's document class id; a file with no class
            // always gets 403.
            if (file.getDocumentClass() != null && Authorization.hasRightsToModifyFile(UserContext.current().getUser().getUserName(), file.getDocumentClass().getId())) {
                return new ResponseEntity<>(callable.call(), HttpStatus.OK);
            }
        }
        return new ResponseEntity<>(HttpStatus.FORBIDDEN);
    }

    @SneakyThrows
    @TraceEntry(timer = "Ensuring search access", message = "Ensuring search access by user [{{this.userName}}]")
    public <T> ResponseEntity<T> ensureSearchAccess(final Callable<T> callable) {
        final String currentUsername = UserContext.current().getUser().getUserName();
        final String rightLevel = RightTreeBuilder.builder().system().workflow().processes().view().build();

        final int rights = Authorization.checkRight(rightLevel, currentUsername, false, false);
        // Accepts results 0 and 1 for the process view node; -1 or any other value gives 403, and
        // the callable is not run.
        if (rights == 1 || rights == 0) {
            return new ResponseEntity<>(callable.call(), HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }
    }

    /**
     * Nothing in this class calls it directly; it supplies the value for the {{this.userName}}
     * placeholders in the trace messages.
     */
    private String userName() {
        return glowrootHelper.getUserName();
    }
}
