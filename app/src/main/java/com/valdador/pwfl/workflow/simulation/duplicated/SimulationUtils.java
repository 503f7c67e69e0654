package com.valdador.pwfl.workflow.simulation.duplicated;

/**
 * Classes of this package are loaded once more by each simulation's own class loader, which
 * loads them itself before asking its parent. So the copy running in a simulation is one that
 * the parent of its class loader can load as well; the program's own copy is not.
 */
public final class SimulationUtils {

    private SimulationUtils() {
    }

    public static boolean isInSimulation() {
        ClassLoader own = SimulationUtils.class.getClassLoader();
        if (own == null || own.getParent() == null) {
            return false;
        }
        try {
            return Class.forName(SimulationUtils.class.getName(), false, own.getParent()) != SimulationUtils.class;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void assertIsInSimulation() {
        if (!isInSimulation()) {
            throw new IllegalStateException("Available in simulation only");
        }
    }
}
