/*
 * Checks the field link service. setUp deploys a directory tree and link contributions for three
 * dublincore fields, registers two directories with one entry each, and creates a workspace titled
 * Espace Arts. The tests cover how contributions for one schema replace each other and vanish on
 * undeploy, how values become labels through directories, a tree or a linked document property,
 * and how a label is turned back into a path through the decode page provider.
 */
package fr.edu.evnelin.nuxeo.linker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.edu.evnelin.nuxeo.linker.api.FieldLinkService;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.repository.RepositoryManager;
import org.nuxeo.ecm.directory.Session;
import org.nuxeo.ecm.directory.api.DirectoryService;
import org.nuxeo.ecm.platform.query.api.PageProviderService;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

public class FieldLinkServiceTest {

	private static FieldLinkService service;

	private static CoreSession session;

	/**
	 * Deploys an inline component and returns the handle undeploy takes.
	 */
	static String deploy(String xml) throws Exception {
		return Framework.getRuntime().deploy(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Adds one entry with an id and a label to a directory, then closes its session.
	 */
	static void entry(String directory, String id, String label) throws Exception {
		Session dir = Framework.getService(DirectoryService.class).open(directory);
		dir.createEntry(Map.of("id", id, "label", label));
		dir.close();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// subjects links its levels to topic then subtopic directly, coverage reaches the same two
		// through topicTree, and source reads dc:title of the document at the value's path.
		deploy("<component name='test.links'>"
				+ "<extension target='org.nuxeo.ecm.webapp.directory.DirectoryTreeService' point='trees'>"
				+ "<directoryTree name='topicTree'><directory>topic</directory><directory>subtopic</directory></directoryTree>"
				+ "</extension>"
				+ "<extension target='fr.edu.evnelin.nuxeo.linker.FieldLinkService' point='links'>"
				+ "<schema name='dublincore'>"
				+ "<field name='subjects'><directory>topic</directory><directory>subtopic</directory></field>"
				+ "<field name='coverage'><directoryTree>topicTree</directoryTree></field>"
				+ "<field name='source' linkedProperty='dc:title'/>"
				+ "</schema></extension></component>");
		Framework.getService(DirectoryService.class).registerDirectory("topic", "vocabulary");
		Framework.getService(DirectoryService.class).registerDirectory("subtopic", "xvocabulary");
		// One entry per level: art labelled Arts and paint labelled Peinture.
		entry("topic", "art", "Arts");
		entry("subtopic", "paint", "Peinture");
		service = Framework.getService(FieldLinkService.class);
		session = Framework.getService(RepositoryManager.class).getDefaultRepository().open(
				Map.<String, Serializable> of("principal", Framework.getService(UserManager.class).getPrincipal("Administrator")));
		DocumentModel ws = session.createDocumentModel("/", "ws", "Workspace");
		ws.setProperty("dublincore", "title", "Espace Arts");
		session.createDocument(ws);
	}

	@Test
	public void contributionsAreRegisteredOverriddenAndUnregistered() throws Exception {
		assertEquals(List.of("topic", "subtopic"),
				service.getSchemaInfo("dublincore").getFieldLinks("subjects").getDirectories());
		assertEquals("dc:title", service.getSchemaInfo("dublincore").getFieldLinks("source").getDocField());
		deploy("<component name='test.common'><extension target='fr.edu.evnelin.nuxeo.linker.FieldLinkService' point='links'>"
				+ "<schema name='common'><field name='icon'><directory>topic</directory></field></schema></extension></component>");
		// A later contribution for the common schema replaces the earlier one, so icon is gone and
		// only size is linked.
		String override = deploy("<component name='test.override'><extension target='fr.edu.evnelin.nuxeo.linker.FieldLinkService' point='links'>"
				+ "<schema name='common'><field name='size'><directoryTree>topicTree</directoryTree></field></schema></extension></component>");
		assertTrue(service.getSchemaNames().contains("common"));
		assertNull(service.getSchemaInfo("common").getFieldLinks("icon"));
		assertEquals("topicTree", service.getSchemaInfo("common").getFieldLinks("size").getDirectoryTree());
		// Undeploying the override removes common entirely rather than bringing back icon from
		// test.common.
		Framework.getRuntime().undeploy(override);
		assertNull(service.getSchemaInfo("common"));
		assertEquals(List.of("dublincore"), service.getSchemaNames());
	}

	@Test
	public void valuesAreResolvedIntoLabelsAndProperties() {
		assertEquals("Arts", service.getLinkedValue(session, "dublincore", "subjects", "art"));
		// Each segment is looked up in its level's directory and the labels joined with |, so
		// art/paint gives Arts|Peinture.
		assertEquals("Arts|Peinture", service.getLinkedValue(session, "dublincore", "subjects", "art/paint"));
		assertEquals("Arts|Peinture", service.getLinkedValue(session, "dublincore", "coverage", "art/paint"));
		// a level past the directories keeps its own text
		assertEquals("Arts|Peinture|oil", service.getLinkedValue(session, "dublincore", "subjects", "art/paint/oil"));
		// source resolves /ws to that workspace's title.
		assertEquals("Espace Arts", service.getLinkedValue(session, "dublincore", "source", "/ws"));
		// no link, an unknown entry, an unknown document: the value comes back unchanged
		assertEquals("art", service.getLinkedValue(session, "dublincore", "title", "art"));
		assertEquals("music", service.getLinkedValue(session, "dublincore", "subjects", "music"));
		assertEquals("/nowhere", service.getLinkedValue(session, "dublincore", "source", "/nowhere"));
	}

	@Test
	public void pathsComeFromTheDecodePageProvider() {
		Framework.getService(PageProviderService.class).registerPageProvider("decode_dublincore_subjects",
				(doc, params) -> params[0].equals(doc.getProperty("dublincore", "title")));
		// The provider finds the workspace by its title, so the label maps back to /ws.
		assertEquals("/ws", service.getPathValue(session, "dublincore", "subjects", "Espace Arts"));
		// With no matching document the text is returned as given.
		assertEquals("Autre", service.getPathValue(session, "dublincore", "subjects", "Autre"));
		// For coverage the text is expected back unchanged, even though a document with that title
		// exists.
		assertEquals("Espace Arts", service.getPathValue(session, "dublincore", "coverage", "Espace Arts"));
	}
}
