/*
 * Exposes read-only REST endpoints about XPDL packages: whether a file's package is loaded, and
 * which process variables clash with database columns that already hold data. The three
 * databaseChanges endpoints chain into one another, from package id to file name to XPDL text.
 * Each ends in getDatabaseChanges, which walks the Package built by PackageUtils. That method
 * opens its own Hibernate session from the injected factory, asks XpdlTools about tables and
 * columns, and then rolls its transaction back, so nothing done in it is committed.
 */
package com.valdador.pwfl.web.controller.xpdl;

import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.form.util.PackageUtils;
import com.valdador.pwfl.web.dto.xpdl.TypeIncompatibilityDto;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("xpdlInfo")
@Slf4j
@Api(tags = "packages")
public class PackageInfoController {

    /**
     * Each getDatabaseChanges call opens and closes its own session from this factory, so no
     * session outlives a request.
     */
    @Autowired
    private SessionFactory sessionFactory;

    @GetMapping("checkLoaded")
    @ResponseBody
    @ApiOperation(value = "Checking the loading of the package", notes = "The response contains information about whether the package is already loaded into the system. If so, its id is also returned.")
    @ApiResponses({
      @ApiResponse(code = 200, message = "OK"),
      @ApiResponse(code = 400, message = "Bad input parameter")
    })
    public Map<String, Object> getCheckXpdl(@ApiParam(value = "XPDL file name with extension", required = true) @RequestParam String xpdlFilename) {
        // The map is returned as the response body. success false means the repository knows no
        // package id for the file name, or a lookup threw. success true with loaded false means an
        // id exists but XpdlPackageManager holds no package for it. Only the loaded case carries
        // packageId.
        Map<String, Object> response = new HashMap<>();
        try {
            String packageId = Shark.getInstance().getRepositoryManager().getPackageId(xpdlFilename);
            if (packageId != null) {
                Package packageObj = XpdlPackageManager.getInstance().getPackage(packageId);
                if (packageObj != null) {
                    response.put("success", true);
                    response.put("loaded", true);
                    response.put("packageId", packageObj.getId());
                } else {
                    response.put("success", true);
                    response.put("loaded", false);
                }
            } else {
                response.put("success", false);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.put("success", false);
        }
        return response;
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("databaseChanges/id")
    @ResponseBody
    public List<TypeIncompatibilityDto> getDatabaseChangesById(@RequestParam("packageId") String packageId) throws Exception {
        // Maps the id to its file name and reuses the filename endpoint, so the same repository
        // path check applies.
        String xpdlFilename = XpdlPackageManager.getInstance().getFileNameByPackageId(packageId);
        return getDatabaseChangesByFilename(xpdlFilename);
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("databaseChanges/filename")
    @ResponseBody
    public List<TypeIncompatibilityDto> getDatabaseChangesByFilename(@RequestParam("xpdlFilename") String xpdlFilename) throws Exception {
        String absolutePath = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator + xpdlFilename;
        File repositoryDir = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH).getCanonicalFile();
        File xpdlFile = new File(absolutePath).getCanonicalFile();
        // Canonical forms resolve '..' segments and symbolic links before the comparison. For
        // example, '../other.xpdl' resolves to a file beside the repository directory, fails
        // startsWith and is rejected. Path.startsWith compares whole name elements, so a sibling
        // directory whose name merely begins with the repository's name also fails.
        if (!xpdlFile.toPath().startsWith(repositoryDir.toPath())) {
            throw new IllegalArgumentException("Invalid XPDL file name: " + xpdlFilename);
        }
        // The file is read as UTF-8 text and handed on, which is the same input the xpdl endpoint
        // accepts directly.
        String xpdl = FileUtils.readFileToString(xpdlFile, StandardCharsets.UTF_8);
        return getDatabaseChangesByXpdl(xpdl);
    }

    @ApiOperation(value = "", hidden = true)
    @GetMapping("databaseChanges/xpdl")
	@ResponseBody
    public List<TypeIncompatibilityDto> getDatabaseChangesByXpdl(@RequestParam("xpdl") String xpdl) {
        // Parses the raw XPDL text into the package model that getDatabaseChanges walks.
        Package packageObj = PackageUtils.buildPackage(xpdl);
        return getDatabaseChanges(packageObj);
    }

    private List<TypeIncompatibilityDto> getDatabaseChanges(Package packageObj) {
        // The session is closed in the finally block even when a check throws.
        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            List<TypeIncompatibilityDto> incompatiblesList = new LinkedList<>();
            WorkflowProcesses processes = packageObj.getWorkflowProcesses();

            // Processes are visited in package order and fields in declaration order, so the
            // result lists incompatibilities in that same order.
            for (int i = 0; i < processes.size(); i++) {
                WorkflowProcess process = processes.get(i);
                String processId = process.getId();
                String processTableName = XpdlTools.getTableName(processId);

                // Only processes whose table exists and holds rows are checked. A process without
                // a table, or with an empty one, is skipped and never appears in the result.
                if (XpdlTools.checkTableExists(processTableName, session) && !XpdlTools.isTableEmpty(processTableName, session)) {
                    DataFields dataFields = process.getDataFields();

                    for (int j = 0; j < dataFields.size(); j++) {
                        DataField dataField = dataFields.get(j);
                        Optional<TypeIncompatibilityDto> incompatibilityDto = findTypeIncompatibility(processId, dataField, session);
                        if (incompatibilityDto.isPresent()) {
                            incompatiblesList.add(incompatibilityDto.get());
                        }
                    }
                }
            }
            // The transaction is used only for reading and is rolled back instead of committed, so
            // no work done through this session is kept.
            transaction.rollback();

            return incompatiblesList;
        } finally {
            if (session.isOpen()) {
                session.close();
            }
        }
    }

    /**
     * Reports a field only when its column already exists and the column's current class is not
     * compatible with the field's declared Java type. A field without a column yields an empty
     * result.
     */
    private Optional<TypeIncompatibilityDto> findTypeIncompatibility(String processDefId, DataField dataField, Session session) {
        String variableId = dataField.getId();
        if (XpdlTools.checkColumnExists(XpdlTools.getTableName(processDefId), variableId, session)) {
            String variableClassName = dataField.getDataType().getJavaType();
            String currentColumnClassName = XpdlTools.getColumnClassName(XpdlTools.getTableName(processDefId), variableId, session);
            if (!XpdlTools.isPmidxClassCompatibleWithClass(currentColumnClassName, variableClassName)) {
                return Optional.of(TypeIncompatibilityDto.builder()
                        .processDefId(processDefId)
                        .variableId(variableId)
                        .build()
                );
            }
        }

        return Optional.empty();
    }

}
