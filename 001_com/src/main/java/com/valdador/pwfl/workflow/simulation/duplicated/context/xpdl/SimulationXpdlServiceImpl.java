/*
 * Writes an XPDL document received as text into the XPDL repository folder under the given name,
 * then has XpdlPackageManager load the package from that same path, turning any failure into a
 * SimulationException.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.xpdl;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.workflow.simulation.duplicated.SimulationUtils;
import com.valdador.pwfl.workflow.simulation.duplicated.exception.SimulationException;

import java.io.File;

import lombok.AllArgsConstructor;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;

@AllArgsConstructor(onConstructor = @__(@Autowired))
public class SimulationXpdlServiceImpl implements SimulationXpdlService {

    static {
        // Runs once, when the class is first initialized, before any instance is built or any
        // upload is made.
        SimulationUtils.assertIsInSimulation();
    }

    @Override
    public void uploadXPDL(String fileName, String xpdl) {
            try {
                // For fileName "order" the path is the repository path, the platform separator,
                // then "order.xpdl"; the file is written first because loadPackage reads it back
                // from disk.
                String xpdlPath = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator
                        + fileName + ".xpdl";
                FileUtils.writeStringToFile(new File(xpdlPath), xpdl, "UTF-8");
                XpdlPackageManager.getInstance().loadPackage(xpdlPath);

            } catch (Exception e) {
                throw new SimulationException("Failed to upload XPDL", e);
            }
    }

}
