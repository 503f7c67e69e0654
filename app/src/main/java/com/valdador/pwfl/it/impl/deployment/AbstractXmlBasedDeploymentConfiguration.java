/*
 * Base for deployment configurations backed by an XML file inside a test archive. Subclasses give
 * the path through getArchivePath; getDocument parses that entry lazily on first use and caches
 * the DOM, so edits made through it persist across calls and show up in getContent, which
 * serializes the cached document with indentation.
 */
package com.valdador.pwfl.it.impl.deployment;

import com.valdador.pwfl.it.PlusWorkflowArchive;
import com.valdador.pwfl.it.deployment.DeploymentConfiguration;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jboss.shrinkwrap.api.Node;
import org.w3c.dom.Document;

/**
 * A deployment file of the archive (at getArchivePath) edited as an XML document: read from the
 * archive once, then written back as text by getContent.
 */
public abstract class AbstractXmlBasedDeploymentConfiguration implements DeploymentConfiguration {

	private final PlusWorkflowArchive archive;

	/**
	 * Null until the first getDocument call; after that the same parsed document is reused and the
	 * archive entry is not read again.
	 */
	private Document document;

	protected AbstractXmlBasedDeploymentConfiguration(PlusWorkflowArchive archive) {
		this.archive = archive;
	}

	@Override
	public PlusWorkflowArchive getArchive() {
		return archive;
	}

	protected Document getDocument() {
		if (document == null) {
			Node node = archive.get(getArchivePath());
			// A missing entry, or a node with no asset such as a directory, fails at once naming
			// the path and the archive.
			if (node == null || node.getAsset() == null) {
				throw new IllegalStateException("No " + getArchivePath() + " in " + archive.getName());
			}
			try (InputStream input = node.getAsset().openStream()) {
				// A new default factory per parse, which is not namespace-aware unless configured.
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read " + getArchivePath(), e);
			}
		}
		return document;
	}

	@Override
	public String getContent() {
		try {
			StringWriter content = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Triggers the parse if nothing was read yet, so calling getContent alone returns the
			// archive file re-indented.
			transformer.transform(new DOMSource(getDocument()), new StreamResult(content));
			return content.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write " + getArchivePath(), e);
		}
	}
}
