/*
 * Answers rights questions over REST, both for the logged-in user and for any named user or group.
 * Three endpoints build a right path for one document class with RightTreeBuilder and turn the
 * numeric result of Authorization.checkRight into a Boolean. The partial endpoint reads stored
 * right hierarchies for document classes, links and eight process branches inside one Hibernate
 * transaction. The private helpers then split each right's dotted level, load the referenced
 * entity through the injected services and collect translated names. The names are grouped into
 * PartialRightDto sections, one for each branch that returned any rights.
 */
package com.valdador.pwfl.web.controller;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.web.util.SessionUtils;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"rights"})
@Api(tags = "others")
public class RightsController {
    // Resolves document class ids parsed from right levels into entities and translated names.
    @Autowired
    DocumentClassService documentClassService;
    // Resolves link ids parsed from right levels into entities and translated names.
    @Autowired
    LinkService linkService;
    // Looks up process definitions by the id taken from five-part process right levels.
    @Autowired
    ProcessService ps;
    // Supplies both the transaction for checkPartialRights and the session factory whose current
    // session the rights queries use.
    @Autowired
    HibernateTransactionManager htm;

    // Reports whether the logged-in user holds the release archive right on the given document
    // class; @SneakyThrows lets checked exceptions from the check propagate without a throws
    // clause.
    @SneakyThrows
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("documentclass/{documentClassId}/release/archive")
    public Boolean hasDocumentClass(@PathVariable Long documentClassId) {
        String user = SessionUtils.getLoggedUserName();
        String requiredRightStr = RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).release().archive().build();

        // Any result other than -1 counts as granted, so 0 and 1 both yield true.
        int code = Authorization.checkRight(requiredRightStr, user, false, false);
        return Boolean.valueOf(code != -1);
    }

    // Same check as hasDocumentClass, but against the modify right of the document class.
    @SneakyThrows
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("documentclass/{documentClassId}/modify")
    public Boolean hasDocumentClassModifyRights(@PathVariable Long documentClassId) {
        String user = SessionUtils.getLoggedUserName();
        String requiredRightStr = RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).modify().build();

        int code = Authorization.checkRight(requiredRightStr, user, false, false);
        return Boolean.valueOf(code != -1);
    }

    // Same pattern again, for the delete right of the document class.
    @SneakyThrows
    @ApiOperation(value = "", hidden = true)
    @ResponseBody
    @GetMapping("documentclass/{documentClassId}/delete")
    public Boolean hasDocumentClassDeleteRights(@PathVariable Long documentClassId) {
        String user = SessionUtils.getLoggedUserName();
        String requiredRightStr = RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).delete().build();

        int code = Authorization.checkRight(requiredRightStr, user, false, false);
        return Boolean.valueOf(code != -1);
    }

    // Lists which sections hold stored rights for the named user or group, and the names of the
    // entities those rights cover.
    @ResponseBody
    @GetMapping({"partial"})
    @ApiOperation(value = "Downloading information about authority levels", notes = "Returns a list of permissions to processes (system.workflow.processes level), to archive documents (system.archive.docclasses level), to archive document sets ('system.archive.links level). <br>", nickname = "others")
    public List<PartialRightDto> checkPartialRights(@RequestParam @ApiParam(value = "User or user group name", required = true) final String resourceName, @RequestParam @ApiParam(value = "If true, the resourceName parameter contains the group name, if false it contains the user name", required = true) final Boolean isGroup) {
        // All queries and name lookups below run in this one transaction, and getCurrentSession
        // depends on it because the session is bound to the transaction Spring opens; an unchecked
        // exception here rolls it back and fails the request.
        TransactionTemplate transaction = new TransactionTemplate(htm);
        return transaction.execute(status -> {
            Session session = htm.getSessionFactory().getCurrentSession();

            List<Right> dcRights = RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().archive().docClasses().custom("").build());
            List<Right> linksRights = RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().archive().links().custom("").build());


            // Process rights come from eight separate branches merged into one list, so one
            // process can appear several times; getProcessesName removes the duplicates.
            List<Right> processesRights = new ArrayList();
            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().create().custom("").build()));

            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().view().custom("").build()));

            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().delete().custom("").build()));

            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().stats().custom("").build()));

            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().history().custom("").build()));

            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().historyComments().custom("").build()));

            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().processDashboard().custom("").build()));

            processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup.booleanValue(), RightTreeBuilder.builder().system().workflow().processes().processVisibility().custom("").build()));


            // Sections are added in the fixed order docclasses, links, processes, and only when
            // their query returned something, so an empty result means no branch had rights. A
            // section's details can still be empty when none of its levels resolves to an existing
            // entity.
            List<PartialRightDto> partialRights = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(dcRights)) {
                PartialRightDto partialRight = new PartialRightDto();
                partialRight.setSection("docclasses");
                partialRight.setDetails(getDocumentClassesName(dcRights));
                partialRights.add(partialRight);
            }
            if (CollectionUtils.isNotEmpty(linksRights)) {
                PartialRightDto partialRight = new PartialRightDto();
                partialRight.setSection("links");
                partialRight.setDetails(getLinksName(linksRights));
                partialRights.add(partialRight);
            }
            if (CollectionUtils.isNotEmpty(processesRights)) {
                PartialRightDto partialRight = new PartialRightDto();
                partialRight.setSection("processes");
                partialRight.setDetails(getProcessesName(processesRights));
                partialRights.add(partialRight);
            }


            return partialRights;
        });
    }

    // Only levels with exactly four dot-separated parts are used: system.archive.docclasses.42
    // gives id 42, and other lengths are skipped. A non-numeric fourth part makes Long.parseLong
    // throw, which aborts the whole request.
    private List<String> getDocumentClassesName(List<Right> docClassesRights) {
        List<String> dcNames = new ArrayList<>();
        for (Right right : docClassesRights) {
            String level = right.getLevel();
            String[] parts = level.split("\\.");
            if (parts.length == 4) {
                DocumentClass documentClass = this.documentClassService.get(
                        Long.valueOf(Long.parseLong(parts[3])));

                // Rights pointing at a class that does not load are dropped without error. There
                // is no deduplication, so two rights on the same class yield its name twice.
                if (documentClass != null)
                    dcNames.add(this.documentClassService.getDocumentClassTranslation(documentClass.getId(),
                            TranslatedFieldType.NAME));
            }
        }
        return dcNames;
    }

    // Same four-part parsing as getDocumentClassesName, applied to link rights; unknown links are
    // skipped and repeated ids give repeated names.
    private List<String> getLinksName(List<Right> linksRights) {
        List<String> linkNames = new ArrayList<>();

        for (Right right : linksRights) {
            String level = right.getLevel();
            String[] parts = level.split("\\.");
            if (parts.length == 4) {
                Link link = this.linkService.get(Long.valueOf(Long.parseLong(parts[3])));
                if (link != null)
                    linkNames.add(this.linkService.getLinkTranslation(link.getId(),
                            TranslatedFieldType.NAME));
            }
        }
        return linkNames;
    }

    // Process levels carry the process definition id as the fifth dot-separated part, so only
    // five-part levels are used. Names are localised for the current request locale through the
    // XPDL key built from the definition's package and the process id.
    private List<String> getProcessesName(List<Right> linksRights) {
        I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
        // Keyed by process definition id, so a process reached through several rights branches is
        // looked up and named only once.
        Map<String, String> processes = new HashMap<>();
        for (Right right : linksRights) {
            String level = right.getLevel();
            String[] parts = level.split("\\.");
            if (parts.length == 5) {
                String processDefId = parts[4];
                if (!processes.containsKey(processDefId)) {
                    ProcessDefinition pd = ps.getProcessDefinition(processDefId);
                    // A missing definition is not stored in the map, so every later right with the
                    // same id repeats the lookup.
                    if (pd == null)
                        continue;
                    processes.put(processDefId, xpdl.getString(XpdlKey.forPackage(pd.getPackageId()).forProcess(processDefId).getKey()));
                }
            }
        }
        // HashMap values come back in no defined order, so the order of names can differ between
        // calls.
        return new ArrayList<>(processes.values());
    }

    // Response item: section is docclasses, links or processes, and details holds the names
    // resolved for it.
    class PartialRightDto {
        @Getter
        @Setter
        private String section;
        @Getter
        @Setter
        private List<String> details;
    }
}
