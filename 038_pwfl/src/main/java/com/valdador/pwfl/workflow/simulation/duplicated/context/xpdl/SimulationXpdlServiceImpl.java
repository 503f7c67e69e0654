/*
 * Saves an XPDL document given as a string into the package repository directory, then has the
 * package manager load that file and refreshes translations. The class can be used only during
 * simulation, which is checked once when the class is initialized.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.xpdl;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.i18n.xpdl.XpdlTranslationUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.exception.SimulationException;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class SimulationXpdlServiceImpl implements SimulationXpdlService {

    static {
        // Runs at class load, so the check precedes any instance or call.
        SimulationUtils.assertIsInSimulation();
    }

    @Autowired
    public SimulationXpdlServiceImpl() {
    }

    @Override
    public void uploadXPDL(String fileName, String xpdl) {
        try {
            String xpdlPath = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator + fileName + ".xpdl";

            File repository = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator);
            File xpdlFile = new File(xpdlPath);
            // Canonical paths resolve "..", so a name like "../x" that lands outside the
            // repository is refused before anything is written.
            if (!xpdlFile.getCanonicalFile().toPath().startsWith(repository.getCanonicalFile().toPath())) {
                throw new IllegalArgumentException("Invalid XPDL file name: " + fileName);
            }

            FileUtils.writeStringToFile(xpdlFile, xpdl, "UTF-8");

            // Must follow the write, because the manager loads the package from this path.
            XpdlPackageManager.getInstance().loadPackage(xpdlPath);
            XpdlTranslationUtils.updateTranslation();

        } catch (Exception e) {
            // Also wraps the IllegalArgumentException from the path check, so callers see only
            // SimulationException.
            throw new SimulationException("Failed to upload XPDL", e);
        }
    }

}
