/*
 * Keeps schema link contributions from the "links" extension point in a map keyed by schema name,
 * and uses them to turn stored field values into display text or document paths. The map exists
 * only while the component is active: activate creates it and deactivate drops it. getLinkedValue
 * first replaces each "/" segment with a directory label, then falls back to reading a property of
 * the document whose path is the value. getPathValue instead runs a page provider named after the
 * schema and field to find a matching document's path. The value lookups return the input
 * unchanged when no field settings or match are found.
 */
package fr.edu.evnelin.nuxeo.linker;

import fr.edu.evnelin.nuxeo.linker.api.FieldLinkService;
import fr.edu.evnelin.nuxeo.linker.api.FieldLinks;
import fr.edu.evnelin.nuxeo.linker.api.SchemaDescriptor;
import fr.edu.evnelin.nuxeo.linker.api.SchemaLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.PathRef;
import org.nuxeo.ecm.directory.DirectoryException;
import org.nuxeo.ecm.directory.Session;
import org.nuxeo.ecm.platform.query.api.PageProvider;
import org.nuxeo.ecm.platform.query.api.PageProviderService;
import org.nuxeo.ecm.platform.ui.web.directory.DirectoryHelper;
import org.nuxeo.ecm.webapp.directory.DirectoryTreeDescriptor;
import org.nuxeo.ecm.webapp.directory.DirectoryTreeService;
import org.nuxeo.runtime.api.Framework;
import org.nuxeo.runtime.model.ComponentContext;
import org.nuxeo.runtime.model.ComponentInstance;
import org.nuxeo.runtime.model.DefaultComponent;

public class FieldLinkServiceImpl extends DefaultComponent implements FieldLinkService {

	/**
	 * Loggueur de la classe
	 */
	private static final Log log = LogFactory.getLog(FieldLinkServiceImpl.class);

	/**
	 * Nom de l'extension point
	 */
	protected static final String LINKS_EP_NAME = "links";

	/**
	 * Registre des schéma
	 */
	private Map<String, SchemaLink> registry;

	/**
	 * Cached after the first successful lookup in getPageProviderService.
	 */
	private PageProviderService pageProviderService;

	private DirectoryTreeService directoryTreeService;

	/**
	 * Looks the service up once and caches it; a failed lookup is logged, leaves the field null
	 * and is retried on the next call, so callers can receive null.
	 */
	private PageProviderService getPageProviderService() {
	    if (pageProviderService == null) {
		try {
		    pageProviderService = Framework.getService(PageProviderService.class);
		}
		catch (Exception e) {
		    log.error("Accès au Service de pageProvider impossible");
		}
	    }
	    return pageProviderService;
	}

	/**
	 * Getter du service directoryTree
	 * 
	 * @return
	 */
	protected DirectoryTreeService getDirectoryTreeService() {
		if (directoryTreeService != null) {
			return directoryTreeService;
		}

		// A null result is not cached, so the runtime lookup repeats on each call until the
		// component exists.
		directoryTreeService = (DirectoryTreeService) Framework.getRuntime().getComponent(DirectoryTreeService.NAME);

		return directoryTreeService;

	}

	/**
	 * Retourne le bean Pojo de description des liens de fieldDescriptor
	 * 
	 * @param schemaName
	 * @param fieldName
	 * @return
	 */
	private FieldLinks getFieldLinks(String schemaName, String fieldName) {
		SchemaLink si = this.getSchemaInfo(schemaName);
		if (si != null) {
			return si.getFieldLinks(fieldName);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// isAssignableFrom accepts FieldLinkService itself or any of its supertypes, such as
		// Object; any other class gets null.
		if (adapter.isAssignableFrom(FieldLinkService.class)) {
			return (T) this;
		}
		return null;
	}

	@Override
	public void activate(ComponentContext context) throws Exception {
		super.activate(context);
		// LinkedHashMap keeps schema names in first-registration order, which is the order
		// getSchemaNames returns.
		this.registry = new LinkedHashMap<String, SchemaLink>();
	}

	@Override
	public void deactivate(ComponentContext context) throws Exception {
		this.registry = null;
		super.deactivate(context);
	}

	public void registerContribution(Object contribution, String extensionPoint, ComponentInstance contributor)
			throws Exception {

		if (!extensionPoint.equals(LINKS_EP_NAME)) {
			log.warn("Unknown extension point: " + extensionPoint);
			return;
		}

		SchemaDescriptor desc = (SchemaDescriptor) contribution;
		String schemaName = desc.getSchemaName();
		if (registry.containsKey(schemaName)) {
			log.info("Overriding " + schemaName);
		}

		// A second contribution for the same schema replaces the first wholesale, but the key
		// keeps its original position in the order.
		this.registry.put(schemaName, desc);
	}

	public void unregisterContribution(Object contribution, String extensionPoint, ComponentInstance contributor)
			throws Exception {
		if (!extensionPoint.equals(LINKS_EP_NAME)) {
			log.warn("Unknown extension point: " + extensionPoint);
			return;
		}

		SchemaDescriptor desc = (SchemaDescriptor) contribution;
		// Removes by schema name, so unregistering also drops whatever contribution currently
		// holds that name, including an override.
		this.registry.remove(desc.getSchemaName());

	}

	@Override
	public SchemaLink getSchemaInfo(String schemaName) {
		return registry.get(schemaName);
	}

	@Override
	public List<String> getSchemaNames() throws ClientException {
		// Returns a copy, so callers can change the list without touching the registry.
		return new ArrayList<String>(registry.keySet());
	}

	@Override
	public String getPathValue(CoreSession session, String schemaName, String fieldName, String linkedValue) {
		String path = linkedValue;

		FieldLinks fl = this.getFieldLinks(schemaName, fieldName);
		if (fl != null) {
			// Recherche si un pageProvider existe avec le nom decode_<schema>_<fieldName>
			String pageProviderName = PAGE_PROVIDER_DECODE_PREFIX + schemaName + "_" + fieldName;
			try {
				// The value is the provider's only query parameter and the session is passed under
				// "coreSession"; for schema "dc" and field "nature" the provider looked up is
				// "decode_dc_nature".
				Object[] parameters = new Object[] { linkedValue };
				Map<String, Serializable> props = new HashMap<String, Serializable>();
				props.put("coreSession", (Serializable) session);

				@SuppressWarnings("unchecked")
				PageProvider<DocumentModel> pageProvider = (PageProvider<DocumentModel>) getPageProviderService()
						.getPageProvider(pageProviderName, null, null, null, props, parameters);
				// Exécution du pageProvider
				if (pageProvider == null) {
					// No provider registered under that name means no decoding, so the value
					// itself is returned.
					return path;
				}

				List<DocumentModel> docs = pageProvider.getCurrentPage();
				if (docs.size() <= 0) {
					return path;
				}

				// Only the first document of the current page is used, even when several match.
				return docs.get(0).getPathAsString();
			}
			catch (ClientException e) {
				log.warn("Décodage de " + linkedValue + " par le pageprovider " + pageProviderName + " en erreur ", e);
			}
		}

		return path;
	}

	@Override
	public String getLinkedValue(CoreSession session, String schemaName, String fieldName, String value) {
		if (value == null) {
			return null;
		}

		String res = this.getLinkedVocabularyValue(schemaName, fieldName, value);
		// Equality with the input is taken to mean no label was substituted, for example because
		// no directories are configured, so the document property is tried instead.
		if (value.equals(res)) {
			// Il n'y a pas de vocabulary lié on cherche dans le document
			res = this.getLinkedDocumentPropertyValue(session, schemaName, fieldName, value);
		}

		return res;
	}

	@Override
	public String getLinkedVocabularyValue(String schemaName, String fieldName, String value) {
		String res = value;
		List<String> directories = null;
		FieldLinks fl = this.getFieldLinks(schemaName, fieldName);
		if (fl != null) {
			StringBuilder comp = new StringBuilder();
			String directoryTree = fl.getDirectoryTree();
			// Directories from a directoryTree descriptor take precedence; the field's own
			// directory list is used only when the tree is absent, unknown or its lookup fails.
			if ((directoryTree != null) && (this.getDirectoryTreeService() != null)) {
				try {
					DirectoryTreeDescriptor dtd = this.getDirectoryTreeService().getDirectoryTreeDescriptor(
							directoryTree);
					if (dtd != null) {
						directories = Arrays.asList(dtd.getDirectories());
					}
				}
				catch (Exception e) {
					log.warn("Erreur lors de la recherche des directories associés au directoryTree " + directoryTree);
				}
			}

			if (directories == null) {
				directories = fl.getDirectories();
			}
			if ((directories != null) && (directories.size() > 0)) {
				// Without a directory service or any directory, the value is returned unchanged.
				if (DirectoryHelper.getDirectoryService() != null) {
					// Each "/" segment is looked up in the directory at the same position. For
					// example, "a/b" reads "a" from the first directory and "b" from the second.
					// A segment that is not found, has no directory or fails keeps its own text.
					String[] singleValues = value.split("/");
					String[] labelValues = new String[singleValues.length];
					for (int v = 0; v < singleValues.length; v++) {
						Session dirSession = null;
						String directoryName = null;
						try {
							directoryName = directories.get(v);
							dirSession = DirectoryHelper.getDirectoryService().open(directoryName);
							DocumentModel doc = dirSession.getEntry(singleValues[v]);
							if (doc != null) {
								String voc = null;
								// The first segment's label is read from the vocabulary schema and
								// every later one from xvocabulary.
								if (v == 0) {
									voc = (String) doc.getDataModel("vocabulary").getData("label");
								}
								else {
									voc = (String) doc.getDataModel("xvocabulary").getData("label");
								}

								labelValues[v] = voc;
							}
							else {
								// Pas trouve on garde la valeur
								labelValues[v] = singleValues[v];
							}
						}
						catch (Exception e) {
							log.error("Lecture du vocabulaire " + directoryName + " en erreur", e);
							labelValues[v] = singleValues[v];
						}
						finally {
							// Each session is closed after its single lookup, and a close failure
							// is ignored so it cannot replace the segment's result.
							try {
								if (dirSession != null) {
									dirSession.close();
								}
							}
							catch (DirectoryException e) {
								// on ne fait rien
							}
						}
					}

					// Labels are joined with "|" instead of the input's "/", so labels "A" and "B"
					// for "a/b" give "A|B"; a single-segment value gives just its label.
					for (int v = 0; v < labelValues.length; v++) {
						if (v > 0) {
							comp.append("|");
						}
						comp.append(labelValues[v]);
					}

					res = comp.toString();
				}
			}
		}

		return res;
	}

	@Override
	public String getLinkedDocumentPropertyValue(CoreSession session, String schemaName, String fieldName, String value) {
		String res = value;

		FieldLinks fl = this.getFieldLinks(schemaName, fieldName);
		if (fl != null) {
			String xpath = fl.getDocField();
			if ((session != null) && (xpath != null)) {
				try {
					// The value is used as a repository path, and the property at the field's
					// xpath replaces it only when that property is a String; a failing lookup is
					// logged and the value kept.
					DocumentModel doc = session.getDocument(new PathRef(value));
					if (doc != null) {
						Serializable prop = doc.getPropertyValue(xpath);
						if (prop instanceof String) {
							res = (String) prop;
						}
					}
				}
				catch (ClientException e) {
					log.error(
							"Accès à la propriété " + xpath + " du document " + value + " impossible",
							e);
				}
			}
		}

		return res;
	}

}
