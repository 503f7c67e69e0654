/*
 * Packs the compiled test output in target/test-classes, resolved against the working directory,
 * into a separate jar and adds that jar as a library of the PlusWorkflow deployment. If the
 * directory is missing, the deployment is left unchanged.
 */
package com.valdador.pwfl.it.impl.extension.general;

import com.valdador.pwfl.it.PlusWorkflowArchive;
import com.valdador.pwfl.it.extension.general.PlusWorkflowArchiveProcessor;

import java.io.File;

import org.eclipse.jdt.internal.core.Assert;
import org.jboss.shrinkwrap.api.Archive;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.JavaArchive;
import org.springframework.util.StringUtils;

/**
 * 
 * This archive processor adds all test resources in package target/test-classes
 *
 */
public class TestClassesProvider implements PlusWorkflowArchiveProcessor {
	@Override
	public void process(PlusWorkflowArchive archive) {
		final JavaArchive testCaseResources = ShrinkWrap.create(JavaArchive.class,
				"arquillian-plusworkflow-testcase.jar");

		final File testClasses = new File("target/test-classes");
		if (!testClasses.exists()) {
			return;
		}
		addResources(testClasses, testClasses, testCaseResources);

		archive.addAsLibraries(new Archive[] { testCaseResources });
	}

	/**
	 * Walks the tree depth first, and each entry's path in the archive is its path relative to
	 * root with separators normalised to '/'. For example, root /p/target/test-classes and file
	 * /p/target/test-classes/a/b.xml give a/b.xml.
	 */
	private void addResources(final File root, final File directory, final JavaArchive archive) {
		Assert.isTrue(directory.isDirectory(), directory + "is not a directory");
		for (final File file : directory.listFiles()) {
			String relative = file.getAbsolutePath().substring(root.getAbsolutePath().length() + 1);
			relative = StringUtils.cleanPath(relative);
			if (file.isDirectory()) {
				archive.addAsDirectories(relative);
				addResources(root, file, archive);
			} else {
				archive.addAsResource(file, relative);
			}
		}
	}
}
