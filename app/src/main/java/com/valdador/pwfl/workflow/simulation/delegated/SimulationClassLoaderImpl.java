package com.valdador.pwfl.workflow.simulation.delegated;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of one simulation. It loads the program's own classes (those that stand where
 * this one does) once more, itself first, so that a simulation has its own engine, XPDL packages,
 * Hibernate and Spring holders; the JDK, the libraries and this package, whose types the program and
 * its simulations share, come from the program's class loader.
 */
public class SimulationClassLoaderImpl extends URLClassLoader {

	private static final String DELEGATED_PACKAGE = SimulationClassLoaderImpl.class.getPackageName() + ".";
	private static final String DUPLICATED_PACKAGE = "com.valdador.pwfl.workflow.simulation.duplicated.";

	static {
		registerAsParallelCapable();
	}

	public SimulationClassLoaderImpl(ClassLoader parent) {
		super(new URL[] { SimulationClassLoaderImpl.class.getProtectionDomain().getCodeSource().getLocation() }, parent);
	}

	/** Whether the class belongs to the simulation's own package, whose beans run in the simulation. */
	public static boolean isFromDuplicatedPackage(String className) {
		return className.startsWith(DUPLICATED_PACKAGE);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null && !name.startsWith(DELEGATED_PACKAGE) && !name.startsWith("java.")) {
				try {
					loaded = findClass(name);
				} catch (ClassNotFoundException notOwn) {
					// a library's class: the program's loader has it
				}
			}
			if (loaded == null) {
				loaded = getParent().loadClass(name);
			}
			if (resolve) {
				resolveClass(loaded);
			}
			return loaded;
		}
	}
}
