/*
 * Exercises the dataset REST endpoints end to end. setUp registers users, a field link for
 * dc:subjects and two page providers, builds a small tree of folders and documents with chosen
 * access entries, then starts an embedded Jetty server with the Restlet servlet under
 * /nuxeo/restAPI. Each test calls get, which sends a basic-auth request as prof and returns the
 * XML body, then checks pager attributes, titles pulled out by titles, serialized columns, reader
 * lists and error elements. One test calls the serializer directly from four threads. All tests
 * share the static admin session and the ids captured in setUp.
 */
package fr.edu.evnelin.nuxeo.restAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.edu.evnelin.nuxeo.serializer.DATASETSerializer;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nuxeo.ecm.core.api.Blob;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.core.api.repository.RepositoryManager;
import org.nuxeo.ecm.core.api.security.ACE;
import org.nuxeo.ecm.core.api.security.impl.ACLImpl;
import org.nuxeo.ecm.core.api.security.impl.ACPImpl;
import org.nuxeo.ecm.platform.query.api.PageProviderService;
import org.nuxeo.ecm.platform.ui.web.restAPI.service.RestletServlet;
import org.nuxeo.ecm.platform.usermanager.UserManager;
import org.nuxeo.runtime.api.Framework;

public class DatasetRestletTest {

	private static Server server;

	private static CoreSession admin;

	/**
	 * Ids captured in setUp for the view and error tests: doc1 carries every requested column,
	 * secret denies Read to profs, and blocked and denied exercise the reader list rules.
	 */
	private static String doc1, secret, blocked, denied;

	/**
	 * Creates a document as administrator with the given title and subjects and creator prof; that
	 * creator is what USER_DOCUMENTS matches on.
	 */
	static DocumentModel create(String parent, String name, String type, String title, String... subjects) throws Exception {
		DocumentModel doc = admin.createDocumentModel(parent, name, type);
		doc.setProperty("dublincore", "title", title);
		doc.setProperty("dublincore", "creator", "prof");
		doc.setProperty("dublincore", "subjects", subjects);
		return admin.createDocument(doc);
	}

	/**
	 * Puts one local ACL entry, granted or denied, on the document through setACP with overwrite
	 * false; blocked receives two calls in a row, a grant to profs then a denial to Everyone.
	 */
	static void grant(DocumentModel doc, String user, String permission, boolean granted) throws Exception {
		ACPImpl acp = new ACPImpl();
		ACLImpl acl = new ACLImpl("local");
		acl.add(new ACE(user, permission, granted));
		acp.addACL(acl);
		admin.setACP(doc.getRef(), acp, false);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		UserManager users = Framework.getService(UserManager.class);
		users.addUser("prof", "Paul", "Prof", "profs");
		users.addUser("eleve", "Emma", "Eleve", "eleves");
		// Links dc:subjects, whose values are document paths, to the dc:title of the document at
		// that path; the view test expects Arts for /default-domain/topics/art.
		Framework.getRuntime().deploy(new ByteArrayInputStream(("<component name='test.links'>"
				+ "<extension target='fr.edu.evnelin.nuxeo.linker.FieldLinkService' point='links'><schema name='dublincore'>"
				+ "<field name='subjects' linkedProperty='dc:title'/></schema></extension></component>").getBytes()));
		PageProviderService providers = Framework.getService(PageProviderService.class);
		// Matches documents whose creator equals the first parameter and whose path lies under the
		// second parameter followed by ws/. doc1 to doc5 and secret all match, and the expected
		// total of 5 leaves out secret, which denies Read to profs.
		providers.registerPageProvider("USER_DOCUMENTS", (doc, params) -> params[0].equals(doc.getProperty("dublincore", "creator"))
				&& doc.getPathAsString().startsWith(params[1] + "ws/"));
		// Matches documents whose title equals the given text, turning a label back into a
		// document; the Arts filter in the search test then yields Doc 1 and Doc 2, the two with
		// the art topic among their subjects.
		providers.registerPageProvider("decode_dublincore_subjects", (doc, params) -> params[0].equals(doc.getProperty("dublincore", "title")));
		admin = Framework.getService(RepositoryManager.class).getDefaultRepository()
				.open(Map.<String, Serializable> of("principal", users.getPrincipal("Administrator")));
		// Read for profs on the domain reaches every document below unless a child denies it.
		grant(create("/", "default-domain", "Domain", "Domaine"), "profs", "Read", true);
		create("/default-domain", "topics", "Folder", "Thèmes");
		create("/default-domain/topics", "art", "Folder", "Arts");
		create("/default-domain/topics", "science", "Folder", "Sciences");
		create("/default-domain", "ws", "Workspace", "Espace");
		DocumentModel doc = create("/default-domain/ws", "doc1", "File", "Doc 1", "/default-domain/topics/art", "/default-domain/topics/science");
		// GregorianCalendar months start at 0, so 8 is September and the view test expects
		// 03/09/2012.
		doc.setProperty("dublincore", "created", new GregorianCalendar(2012, 8, 3));
		// Major 1 and minor 2 give the ecm:version value 1.2.
		doc.setProperty("uid", "major_version", 1L);
		doc.setProperty("uid", "minor_version", 2L);
		doc.setProperty("file", "filename", "a.txt");
		// The main blob and the single files:files entry feed the file and files elements; their
		// URLs use blobholder:0 and files:files/0/file, and their icons differ between the text
		// and PNG blobs.
		doc.setProperty("file", "content", new Blob(new byte[1], "text/plain"));
		ArrayList<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		files.add(new HashMap<String, Object>(Map.of("filename", "b.png", "file", new Blob(new byte[1], "image/png"))));
		doc.setProperty("files", "files", files);
		// Everyone Read makes the view list Tout le monde as a reader beside profs.
		grant(doc, "Everyone", "Read", true);
		doc1 = doc.getId();
		create("/default-domain/ws", "doc2", "Note", "Doc 2", "/default-domain/topics/art");
		for (int i = 3; i <= 5; i++) {
			create("/default-domain/ws", "doc" + i, "Note", "Doc " + i, "/default-domain/topics/science");
		}
		DocumentModel hidden = create("/default-domain/ws", "secret", "Note", "Secret");
		// Denying Read to profs keeps this note out of prof's search and turns its view into a
		// security error.
		grant(hidden, "profs", "Read", false);
		secret = hidden.getId();
		// club grants Read to eleves; its two notes check how the reader list treats a blocking
		// entry and an early denial.
		grant(create("/default-domain", "club", "Folder", "Club"), "eleves", "Read", true);
		DocumentModel blocking = create("/default-domain/club", "blocked", "Note", "Blocked");
		grant(blocking, "profs", "Read", true);
		// Denying Everything to Everyone after the profs grant blocks inheritance, so eleves,
		// granted on club, are not expected among the readers.
		grant(blocking, "Everyone", "Everything", false);
		blocked = blocking.getId();
		DocumentModel denying = create("/default-domain/club", "denied", "Note", "Denied");
		// eleves are denied here before the Read they would inherit from club, so only profs are
		// expected.
		grant(denying, "eleves", "Read", false);
		denied = denying.getId();

		// Port 0 lets Jetty choose a free port; get reads the chosen one from the first connector.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/nuxeo");
		context.addServlet(RestletServlet.class, "/restAPI/*");
		server.setHandler(context);
		server.start();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		server.stop();
	}

	static String get(String path) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// Credentials are prof with an empty password, so every HTTP call runs as prof.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/nuxeo/restAPI/dataset/" + path))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("prof:".getBytes())).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	static List<String> titles(String xml) {
		List<String> titles = new ArrayList<String>();
		// Captures the CDATA text of each title field in order; [^>]* also lets values carrying an
		// id attribute match.
		Matcher m = Pattern.compile("<field name=\"title\"><value[^>]*><!\\[CDATA\\[(.*?)]]>").matcher(xml);
		while (m.find()) {
			titles.add(m.group(1));
		}
		return titles;
	}

	@Test
	public void searchPagesSortsAndFilters() throws Exception {
		// Descending order is Doc 5, Doc 4, Doc 3, Doc 2, Doc 1; start 2 with page size 2 takes
		// Doc 3 and Doc 2, page 1 of 3.
		String xml = get("search/USER_DOCUMENTS?columns=dc:title&pageSize=2&startItem=2&sort=dc:title&ascending=false");
		assertTrue(xml, xml.contains("<pager total=\"5\" start=\"2\" pagesize=\"2\" currentPage=\"1\" pages=\"3\"/>"));
		assertEquals(List.of("Doc 3", "Doc 2"), titles(xml));
		// pagerAll returns all five hits on a single page while pagesize still echoes 2;
		// ascending=1 is expected to sort ascending.
		xml = get("search/USER_DOCUMENTS?columns=dc:title&pageSize=2&pagerAll=true&sort=dc:title&ascending=1");
		assertTrue(xml, xml.contains("<pager total=\"5\" start=\"0\" pagesize=\"2\" currentPage=\"0\" pages=\"1\"/>"));
		assertEquals(List.of("Doc 1", "Doc 2", "Doc 3", "Doc 4", "Doc 5"), titles(xml));
		String filter = "{\"criterias\":[{\"field\":\"dc:subjects\",\"value\":[\"Arts\"]}]}";
		xml = get("search/USER_DOCUMENTS?columns=dc:title&sort=dc:title&ascending=true&filter=" + URLEncoder.encode(filter, StandardCharsets.UTF_8));
		assertEquals(List.of("Doc 1", "Doc 2"), titles(xml));
		// The summary base is expected to begin with the address the request was sent to.
		assertTrue(xml, xml.contains("<summary base=\"http://127.0.0.1:"));
	}

	@Test
	public void viewWritesTheRequestedColumns() throws Exception {
		// Mixes pseudo-columns (url, path, type, author), ecm columns, prefixed and unprefixed
		// properties, an indexed item and the whole subject list; the expectations show the prefix
		// dropped from field names and index 1 picking the second subject, Sciences.
		String columns = "url,path,type,author,ecm:version,dc:title,title,dc:subjects[1],dc:subjects,dc:created,ecm:file,ecm:files,ecm:acls";
		String xml = get("view/" + doc1 + "?columns=" + URLEncoder.encode(columns, StandardCharsets.UTF_8));
		String[] expected = { "<data id=\"" + doc1 + "\" url=\"nxdoc/default/" + doc1 + "/view_documents\">",
				"<file url=\"nxfile/default/" + doc1 + "/blobholder:0/a.txt\" filename=\"a.txt\" icon=\"/icons/file.gif\"/>",
				"<files><file url=\"nxfile/default/" + doc1 + "/files:files/0/file/b.png\" filename=\"b.png\" icon=\"/icons/image_png.png\"/></files>",
				"<field name=\"path\"><value><![CDATA[/default-domain/ws/doc1]]></value></field>",
				"<field name=\"type\"><value><![CDATA[File]]></value></field>",
				"<field name=\"author\"><value><![CDATA[Paul Prof]]></value></field>",
				"<field name=\"ecm:version\"><value><![CDATA[1.2]]></value></field>",
				"<field name=\"title\"><value id=\"Doc 1\"><![CDATA[Doc 1]]></value></field>",
				"<field name=\"title\"><value><![CDATA[Doc 1]]></value></field>",
				"<field name=\"subjects[1]\"><value id=\"/default-domain/topics/science\"><![CDATA[Sciences]]></value></field>",
				"<field name=\"subjects\" type=\"multi\"><value id=\"/default-domain/topics/art\"><![CDATA[Arts]]></value>"
						+ "<value id=\"/default-domain/topics/science\"><![CDATA[Sciences]]></value></field>",
				"<field name=\"created\"><value><![CDATA[03/09/2012]]></value></field>" };
		for (String part : expected) {
			assertTrue(xml, xml.contains(part));
		}
		// Reader order is not fixed, so both orders of profs and Tout le monde are accepted.
		assertTrue(xml, xml.matches("(?s).*<readers>(<reader>profs</reader><reader>Tout le monde</reader>|<reader>Tout le monde</reader><reader>profs</reader>)</readers>.*"));
		// the first entry for a name decides: nothing after a blocked inheritance, no group denied before its grant
		assertTrue(get("view/" + blocked + "?columns=ecm:acls").contains("<readers><reader>profs</reader></readers>"));
		assertTrue(get("view/" + denied + "?columns=ecm:acls").contains("<readers><reader>profs</reader></readers>"));
	}

	@Test
	public void concurrentSerializationsKeepTheirDates() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> results = new ArrayList<Future<String>>();
		// Thread t serializes 2000 copies of a document dated year 2000+t, zero-based month t, day
		// t+1; t=2 must give 03/03/2002 in every row.
		for (int t = 0; t < 4; t++) {
			DocumentModel doc = create("/default-domain/topics", "dated" + t, "Note", "Dated");
			doc.setProperty("dublincore", "created", new GregorianCalendar(2000 + t, t, t + 1));
			DocumentModelListImpl docs = new DocumentModelListImpl();
			for (int i = 0; i < 2000; i++) {
				docs.add(doc);
			}
			results.add(pool.submit(() -> new DATASETSerializer().serialize(admin, new DatasetResultSummary(), docs, List.of("dc:created"), null)));
		}
		for (int t = 0; t < 4; t++) {
			String xml = results.get(t).get();
			// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
			// exact number of matches.
			assertEquals(2000, xml.split("<!\\[CDATA\\[0" + (t + 1) + "/0" + (t + 1) + "/200" + t + "]]>", -1).length - 1);
		}
		pool.shutdown();
	}

	@Test
	public void errorsAreAnsweredAsXml() throws Exception {
		// Both an unknown provider and an unreadable document are answered inside the XML as an
		// error element carrying the exception class and message.
		assertTrue(get("search/UNKNOWN").contains("<error message=\"org.nuxeo.ecm.core.api.ClientException: Impossible de trouver le PageProvider UNKNOWN\"/>"));
		assertTrue(get("view/" + secret).contains("<error message=\"org.nuxeo.ecm.core.api.DocumentSecurityException: Privilege 'Read' is not granted to 'prof'"));
	}
}
