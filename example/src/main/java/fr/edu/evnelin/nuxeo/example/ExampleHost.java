/*
 * Seeds the running host with two users, a topic vocabulary, two page providers and a small
 * document tree, then serves the REST servlet through Jetty until the server stops. main works
 * strictly in order: the services are filled first, then one session builds the tree parent before
 * child and publishes the file, and only then does the server start. Every document passes through
 * create, which stamps jdupont as creator and one fixed creation date on each, then adds its
 * entries to a list named local.
 */
package fr.edu.evnelin.nuxeo.example;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.repository.RepositoryManager;
import org.nuxeo.ecm.core.api.security.ACE;
import org.nuxeo.ecm.core.api.security.impl.ACLImpl;
import org.nuxeo.ecm.core.api.security.impl.ACPImpl;
import org.nuxeo.ecm.directory.Session;
import org.nuxeo.ecm.directory.api.DirectoryService;
import org.nuxeo.ecm.platform.query.api.PageProviderService;
import org.nuxeo.ecm.platform.ui.web.restAPI.service.RestletServlet;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

/**
 * The example host: deploys the host stand-in and the four bundles from the class path, sets up a
 * small domain and serves the REST service on 127.0.0.1, port example.port (8080 by default).
 */
public class ExampleHost {

	public static void main(String[] args) throws Exception {
		UserManager users = Framework.getService(UserManager.class);
		// The last argument matches the names the ACL entries below grant to (profs, eleves).
		users.addUser("jdupont", "Jean", "Dupont", "profs");
		users.addUser("mmartin", "Marie", "Martin", "eleves");

		DirectoryService directories = Framework.getService(DirectoryService.class);
		directories.registerDirectory("topic", "vocabulary");
		Session topics = directories.open("topic");
		// The ids art and science are the values create later stores in dublincore subjects.
		topics.createEntry(Map.of("id", "art", "label", "Arts plastiques"));
		topics.createEntry(Map.of("id", "science", "label", "Sciences"));
		topics.close();

		// USER_DOCUMENTS: the documents created by the user (first parameter) under the domain (second)
		PageProviderService pageProviders = Framework.getService(PageProviderService.class);
		// With params {"jdupont", "/default-domain"}, /default-domain/ws/rapport matches, while a
		// document whose creator is mmartin would not.
		pageProviders.registerPageProvider("USER_DOCUMENTS", (doc, params) -> params[0].equals(doc.getProperty("dublincore", "creator"))
				&& doc.getPathAsString().startsWith((String) params[1]));
		// With params {"/default-domain", "/default-domain/ws"}, the domain, the section and the
		// proxy published into it match, but the three documents under ws do not.
		pageProviders.registerPageProvider("DOMAIN_DOCUMENTS", (doc, params) -> doc.getPathAsString().startsWith((String) params[0])
				&& !doc.getPathAsString().startsWith((String) params[1]));

		// The creation, ACP and publishing calls below check no permission in the shown
		// CoreSession, so this principal matters only to what the session later reads.
		CoreSession session = Framework.getService(RepositoryManager.class).getDefaultRepository()
				.open(Map.<String, Serializable> of("principal", users.getPrincipal("Administrator")));
		// Parents come before children because createDocument resolves the parent path and throws
		// ClientException when it does not exist yet.
		create(session, "/", "default-domain", "Domain", "Domaine", null, "profs Read", "eleves Read");
		create(session, "/default-domain", "ws", "Workspace", "Espace des professeurs", null, "profs ReadWrite", "eleves Read");
		DocumentModel section = create(session, "/default-domain", "section", "Section", "Publications", null, "profs ReadWrite");
		// No entries are passed here, so create adds an empty local list to the note.
		create(session, "/default-domain/ws", "programme", "Note", "Programme de l'année", "art");
		create(session, "/default-domain/ws", "sortie", "Note", "Sortie au musée", "art");
		DocumentModel rapport = create(session, "/default-domain/ws", "rapport", "File", "Rapport de sciences", "science");
		// create returns the stored object itself, so these properties reach the repository
		// without a save call.
		rapport.setProperty("file", "filename", "rapport.txt");
		rapport.setProperty("file", "content", new Blob("Rapport".getBytes(), "text/plain"));
		// Adds a proxy at /default-domain/section/rapport; false leaves any earlier proxy in the
		// section in place.
		session.publishDocument(rapport, section, false);

		// Integer.getInteger reads the system property, for example -Dexample.port=9090, and falls
		// back to 8080 when it is absent or not a number.
		int port = Integer.getInteger("example.port", 8080);
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/nuxeo");
		// A request to /nuxeo/restAPI/dataset/ reaches RestletServlet with /dataset/ as its path
		// info.
		context.addServlet(RestletServlet.class, "/restAPI/*");
		server.setHandler(context);
		server.start();
		System.out.println("Serving http://127.0.0.1:" + port + "/nuxeo/restAPI/dataset/");
		// join blocks the main thread until the server stops, which keeps the process alive.
		server.join();
	}

	/** A document created by jdupont, with a title, a subject and granted "group permission" entries. */
	private static DocumentModel create(CoreSession session, String parent, String name, String type, String title,
			String subject, String... aces) throws Exception {
		// This only builds an unsaved model holding the name and parent path; nothing is stored
		// until createDocument.
		DocumentModel doc = session.createDocumentModel(parent, name, type);
		doc.setProperty("dublincore", "title", title);
		doc.setProperty("dublincore", "creator", "jdupont");
		// Calendar months are zero-based, so the constant is used rather than 9.
		doc.setProperty("dublincore", "created", new GregorianCalendar(2012, Calendar.SEPTEMBER, 3));
		if (subject != null) {
			doc.setProperty("dublincore", "subjects", new String[] { subject });
		}
		// The stored document replaces the model because it carries the id that getRef below
		// needs.
		doc = session.createDocument(doc);
		ACPImpl acp = new ACPImpl();
		ACLImpl acl = new ACLImpl("local");
		for (String ace : aces) {
			// Each entry is split on one space into group and permission, so "profs ReadWrite"
			// grants ReadWrite to profs.
			acl.add(new ACE(ace.split(" ")[0], ace.split(" ")[1], true));
		}
		acp.addACL(acl);
		// With false, the entries are merged into the document's existing list of the same name
		// rather than replacing its whole ACP.
		session.setACP(doc.getRef(), acp, false);
		return doc;
	}
}
