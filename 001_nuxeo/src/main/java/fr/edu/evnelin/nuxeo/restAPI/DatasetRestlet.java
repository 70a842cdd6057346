/*
 * Serves a REST endpoint that returns Nuxeo documents, either from a named page provider search or
 * as one document looked up by id, and serializes them with a chosen set of columns. handle picks
 * the mode from the fourth path segment and opens a CoreSession on the default repository. It then
 * runs handleSearch or handleView, fills the DatasetResultSummary and passes everything to
 * SerializerHelper before closing the session in a finally block. A search reads pagination, sort
 * and a JSON filter from the query string, and builds an AdvancedSearch document as its filter. It
 * also passes positional parameters chosen by the page provider name. Per-request state lives in
 * instance fields, which initPaginationParameters and extractQueryParameters reset before use.
 */
package fr.edu.evnelin.nuxeo.restAPI;

import fr.edu.evnelin.nuxeo.linker.api.FieldLinkService;
import fr.edu.evnelin.nuxeo.serializer.SerializerHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelFactory;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.IdRef;
import org.nuxeo.ecm.core.api.SortInfo;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.core.api.repository.Repository;
import org.nuxeo.ecm.core.api.repository.RepositoryManager;
import org.nuxeo.ecm.core.schema.SchemaManager;
import org.nuxeo.ecm.core.schema.types.Field;
import org.nuxeo.ecm.core.schema.types.Schema;
import org.nuxeo.ecm.platform.query.api.PageProvider;
import org.nuxeo.ecm.platform.query.api.PageProviderService;
import org.nuxeo.ecm.platform.ui.web.restAPI.BaseStatelessNuxeoRestlet;
import org.nuxeo.ecm.platform.web.common.vh.VirtualHostHelper;
import org.nuxeo.runtime.api.Framework;
import org.restlet.data.Form;
import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * REST Service to search or view the saved search web service.
 * 
 */
public class DatasetRestlet extends BaseStatelessNuxeoRestlet {

	private static final Log log = LogFactory.getLog(DatasetRestlet.class);

	/**
	 * Columns serialized when the request has no "columns" query parameter.
	 */
	private static final String defaultColumns = "dc:title,dc:description,dc:creator,url,dc:created,dc:modified,dc:nature,dc:subjects";

	protected String getDefaultColumns() {
		return defaultColumns;
	}

	public static final String START_RESULT_PARAM = "startItem";

	public static final String PAGESIZE_PARAM = "pageSize";

	public static final String ALLPAGE_PARAM = "pagerAll";

	protected static final String SORT_PARAM_COLOMN = "sort";

	protected static final String SORT_PARAM_ASCENDING = "ascending";

	protected static final String FILTER_PARAM_PREFIX = "filter";

	public final static String SEARCH_RESTLET = "search";

	public final static String VIEW_RESTLET = "view";

	/**
	 * Pagination state, reset to these defaults on every search by initPaginationParameters.
	 */
	int start = 0;
	int pagesize = 10;
	boolean pagerAll = false;

	protected DatasetResultSummary summary;
	/**
	 * Static, so a successful lookup is cached and shared by every instance of this restlet.
	 */
	private static PageProviderService ppService;
	protected String sortColomn;
	protected boolean sortAscending = false;
	protected JSONObject filters;
	protected CoreSession session;

	private FieldLinkService fieldLinkService;

	private SchemaManager schemaManager;

	private SchemaManager getSchemaManager() {
		if (schemaManager == null)
			schemaManager = Framework.getLocalService(SchemaManager.class);
		return schemaManager;
	}

	/**
	 * Each parameter is parsed on its own, and a bad value silently keeps its default. For
	 * example, startItem=-5 keeps 0, pageSize=0 or pageSize=abc keeps 10, and only pagerAll=true
	 * (any case) enables pagerAll.
	 */
	private void initPaginationParameters(Request req) {

		start = 0;
		pagesize = 10;
		pagerAll = false;

		try {
			String startValue = req.getResourceRef().getQueryAsForm()
					.getFirstValue(START_RESULT_PARAM);
			if (startValue != null) {
				int startParsed = Integer.parseInt(startValue);
				if (startParsed >= 0) {
					start = startParsed;
				}
			}
		} catch (Exception e) {
		}
		try {
			String pagesizeValue = req.getResourceRef().getQueryAsForm()
					.getFirstValue(PAGESIZE_PARAM);
			if (pagesizeValue != null) {
				int pagesizeParsed = Integer.parseInt(pagesizeValue);
				if (pagesizeParsed > 0) {
					pagesize = pagesizeParsed;
				}
			}
		} catch (Exception e) {
		}

		try {
			String pagerAllValue = req.getResourceRef().getQueryAsForm()
					.getFirstValue(ALLPAGE_PARAM);
			if (pagerAllValue != null) {
				pagerAll = Boolean.parseBoolean(pagerAllValue);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * On lookup failure the error is written to the response and null is returned, which
	 * handleSearch then turns into a ClientException.
	 */
	protected PageProviderService getPageProviderService(DOMDocument result,
			Response res) {

		if (ppService == null) {
			try {
				ppService = Framework
						.getService(PageProviderService.class);

				if (ppService == null) {
					handleError(result, res,
							"Impossible d'obtenir le service de PageProviders");
				}
			} catch (Exception e) {
				handleError(result, res, e);
			}
		}
		return ppService;
	}

	protected String getPageProviderName(Request req) {
		return (String) req.getAttributes().get("PPName");
	}

	/**
	 * With a null repoName the default repository is used, and the request principal is put in the
	 * open context. On failure the error is reported and null is returned, and handle still
	 * continues with that null session.
	 */
	protected CoreSession getCoreSession(Request req, Response res,
			String repoName) {
		try {
			Repository repository;
			if (repoName == null) {
				repository = Framework
						.getService(RepositoryManager.class)
						.getDefaultRepository();
			} else {
				repository = Framework
						.getService(RepositoryManager.class)
						.getRepository(repoName);
			}
			if (repository == null) {
				throw new ClientException("Cannot get repository");
			}

			Map<String, Serializable> context = new HashMap<String, Serializable>();
			context.put("principal", getSerializablePrincipal(req));
			return repository.open(context);
		} catch (Exception e) {
			handleError(res, e);
		}
		return null;
	}

	/**
	 * Builds an AdvancedSearch document from filters shaped like
	 * {"criterias":[{"field":"prefix:name","value":...}]}. The part before the colon is tried
	 * first as a schema prefix, then as a schema name.
	 */
	protected DocumentModel getFilter() {
		DocumentModel searchDocument = DocumentModelFactory
				.createDocumentModel("AdvancedSearch");
		if (filters != null) {
			try {
				JSONArray criterias = filters.getJSONArray("criterias");
				for (int i = 0; i < criterias.length(); i++) {
					JSONObject criteria = criterias.getJSONObject(i);
					String xpath = criteria.getString("field"), schemaName = null, fieldName = null;
					boolean simpleType = true;
					// A field without a colon, or with an unknown schema, leaves schemaName and
					// fieldName null.
					if (xpath.contains(":")) {
						String[] parts = xpath.split("\\:");

						Schema schema = getSchemaManager().getSchemaFromPrefix(
								parts[0]);
						if (schema == null) {
							schema = getSchemaManager().getSchema(parts[0]);
						}
						if (schema != null) {
							fieldName = parts[1];
							schemaName = schema.getName();
							Field field = schema.getField(fieldName);
							if (field != null) {
								simpleType = field.getType().isSimpleType();
							}
						}

					}
					Object value;
					// Array values are translated one by one through FieldLinkService when the
					// schema is known. For a simple-type field only the first is kept: ["a","b"]
					// gives "a" with a warning, and [] gives "". List fields keep the whole array.
					if (criteria.get("value") instanceof JSONArray) {
						JSONArray jvalues = criteria.getJSONArray("value");
						String tmpValues[] = new String[jvalues.length()];
						for (int v = 0; v < jvalues.length(); v++) {
							if (schemaName != null)
								tmpValues[v] = getFieldLinkService()
										.getPathValue(session, schemaName,
												fieldName,
												jvalues.getString(v));
							else
								tmpValues[v] = jvalues.getString(v);
						}
						if (simpleType) {
							if (tmpValues.length > 0) {
								value = tmpValues[0];
								log.warn("Seule la première valeur passée ("
										+ value
										+ ") sera prise en compte pour le filtre "
										+ xpath);
							} else {
								value = "";
							}
						} else {
							value = tmpValues;
						}
					} else {
						// A scalar value always goes through getPathValue, even with a null
						// schema. For a non-simple (list) field it is wrapped in a one-element
						// array.
						value = getFieldLinkService().getPathValue(session,
								schemaName, fieldName,
								criteria.getString("value"));
						if (!simpleType) {
							String[] values = new String[1];
							values[0] = (String) value;
							value = values;
						}
					}
					// A failing criterion is only logged, so the remaining criteria are still
					// applied.
					try {
						searchDocument.setProperty(schemaName, fieldName, value);
					} catch (Exception e) {
						log.warn("erreur lors du traitement du filtre " + xpath);
					}
				}

			} catch (JSONException e) {
				// A JSON error, such as a missing "criterias" key, stops the loop, but the
				// criteria already set stay on the returned document.
				log.warn(e.getMessage());
			}
		}
		return searchDocument;
	}

	private DocumentModelList handleSearch(DOMDocument result, Request req,
			Response res) throws ClientException {
		// Create PageProviderService
		initPaginationParameters(req);
		// The service reference is declared here; a null result means the lookup failed.
		PageProviderService ppService = getPageProviderService(result, res);
		if (ppService == null) {
			throw new ClientException(
					"Impossible d'accéder au Service PageProvider");
		}

		String ppName = getPageProviderName(req);
		summary.setTitle("Résultat de la recherche " + ppName);

		Map<String, Serializable> props = new HashMap<String, Serializable>();
		// The page provider receives the session through this "coreSession" property.
		props.put("coreSession", ((Serializable) session));

		PageProvider<DocumentModel> pageProvider;
		Object[] parameters = null;

		// This call also sets sortColomn, sortAscending and filters, so it must run before
		// getFilter and setSortInfo below.
		List<Object> strParams = extractQueryParameters(req);
		// An empty list leaves parameters null rather than passing an empty array.
		if (strParams != null && !strParams.isEmpty()) {
			parameters = strParams.toArray();
		}
		pageProvider = (PageProvider<DocumentModel>) ppService
				.getPageProvider(ppName, null, null, null, props, parameters);

		if (pageProvider == null) {
			String message = "Impossible de trouver le PageProvider " + ppName;
			handleError(result, res, message);
			throw new ClientException(message);
		}

		// Apply filter and sorting, picked from req
		pageProvider.setSearchDocumentModel(getFilter());
		if (sortColomn != null) {
			pageProvider.setSortInfo(new SortInfo(sortColomn, sortAscending));
		}
		// With pagerAll, page size 0 and page 0 are used instead of the requested values.
		pageProvider.setPageSize(pagerAll ? 0 : pagesize);

		// Start is turned into a page index by integer division: start=25 with pagesize=10 gives
		// page 2 (items 20 to 29). pagesize is always positive here, and the summary still reports
		// start 25.
		int page = pagerAll ? 0 : start / pagesize;
		List<DocumentModel> docs = pageProvider.setCurrentPage(page);

		summary.setPages((int) pageProvider.getNumberOfPages());
		summary.setPageNumber(page);
		summary.setTotal(pageProvider.getResultsCount());
		summary.setPageSize(pagesize);
		summary.setStart(start);

		summary.setDescription("Résultat de la recherche " + ppName
				+ ". Nombre de documents trouvés : " + summary.getTotal());

		return new DocumentModelListImpl(docs);
	}

	private DocumentModelList handleView(DOMDocument result, Request req,
			Response res) throws ClientException {
		// The document id comes from the "docid" request attribute. Pagination, sort and filter do
		// not apply to this path.
		String docid = (String) req.getAttributes().get("docid");

		DocumentModel doc = session.getDocument(new IdRef(docid));
		DocumentModelList dmList = new DocumentModelListImpl();
		dmList.add(doc);
		return dmList;
	}

	@Override
	public void handle(Request req, Response res) {

		DOMDocumentFactory domfactory = new DOMDocumentFactory();
		DOMDocument result = (DOMDocument) domfactory.createDocument();
		summary = new DatasetResultSummary();

		// Only the exact segment "search" selects a search; every other value is treated as a
		// view.
		String searchOrView = req.getResourceRef().getSegments()
				.get(3);

		session = getCoreSession(req, res, null);

		DocumentModelList dmList = null;

		try {
			if (SEARCH_RESTLET.equals(searchOrView)) {
				dmList = handleSearch(result, req, res);
			} else {
				dmList = handleView(result, req, res);
			}
			String columnsDefinition = req.getResourceRef()
					.getQueryAsForm().getFirstValue("columns");
			if (columnsDefinition == null) {
				columnsDefinition = getDefaultColumns();
			}
			summary.setAuthor(getUserPrincipal(req).getName());
			summary.setModificationDate(new Date());
			summary.setLink(VirtualHostHelper.getBaseURL(getHttpRequest(req)));

			SerializerHelper.formatResult(session, summary, dmList, res,
					columnsDefinition, getHttpRequest(req));

		} catch (Exception e) {
			handleError(res, e);
		} finally {
			try {
				// Runs on both success and failure, so the session opened above is always closed.
				Repository.close(session);
			} catch (Exception e) {
				log.error("Repository close failed", e);
			}
		}

	}

	/**
	 * Normalizes the "domain" query parameter: absent gives "/default-domain/", "*" gives "/", and
	 * "foo" gives "/foo/". Callers can therefore append "templates" directly.
	 */
	protected String getDomainPath(Request req) {
		String domain = req.getResourceRef().getQueryAsForm()
				.getFirstValue("domain");
		if (domain == null) {
			domain = "/default-domain/";
		} else {
			// nettoie un peu le paramètre domaine

			if (domain.equals("*")) {
				domain = "/";
			} else {
				if (!domain.startsWith("/")) {
					domain = "/" + domain;
				}
				if (!domain.endsWith("/")) {
					domain = domain + "/";
				}
			}
		}
		return domain;
	}

	/**
	 * Remplit les paramètres de tri et de filtre à partir de la requête ;
	 * retourne la liste des paramètres à passer au PageProvider
	 */
	protected List<Object> extractQueryParameters(Request req) {
		Form form = req.getResourceRef().getQueryAsForm();

		// Reset so sort and filter values from an earlier request do not persist in the instance
		// fields.
		sortColomn = null;
		sortAscending = false;
		filters = null;

		// Names are sorted and matched by prefix, so with both "sort" and "sort2" the later name,
		// "sort2", wins. The same holds for "filter…" parameters.
		List<String> rp = new ArrayList<String>(form.getNames());
		Collections.sort(rp);

		// Parcours les paramètres de la requête
		for (String k : rp) {
			// On ne prend en compte que les parametre attendus
			if (k.startsWith(SORT_PARAM_COLOMN)) {
				// Valeur du parametre
				sortColomn = form.getFirstValue(k);
			}

			if (k.startsWith(SORT_PARAM_ASCENDING)) {
				// Valeur du parametre
				String param = form.getFirstValue(k);
				// Values other than true/false/1/0 leave the ascending flag unchanged.
				if ("true".equalsIgnoreCase(param) || "1".equals(param)) {
					sortAscending = true;
				} else if ("false".equalsIgnoreCase(param) || "0".equals(param)) {
					sortAscending = false;
				}
			}

			if (k.startsWith(FILTER_PARAM_PREFIX)) {
				// Valeur du parametre
				try {
					// An invalid JSON filter is logged and leaves filters unchanged for this
					// request.
					filters = new JSONObject(form.getFirstValue(k));
				} catch (JSONException e) {
					log.warn("Filtre passé incorrect : json attendu");
				}
			}

		}

		String ppName = getPageProviderName(req);

		List<Object> qp = new ArrayList<Object>();

		// The page provider query takes positional parameters, so the order of these adds must
		// match what each named provider expects. DOMAIN_PUBLISHED_DOCUMENTS and unknown names get
		// an empty list, which handleSearch passes on as null.
		if ("USER_DOCUMENTS".equals(ppName)) {
			qp.add(0, getUserPrincipal(req).getName());
			qp.add(1, getDomainPath(req));
		} else if ("USER_DELETED_DOCUMENTS".equals(ppName)) {
			qp.add(0, getUserPrincipal(req).getName());
		} else if ("USER_WORKSPACES".equals(ppName)) {
			qp.add(0, getDomainPath(req));
			// For example, domain "/d/" gives "/d/", "/d/templates" and "/d/UserWorkspaces".
			qp.add(1, getDomainPath(req) + "templates");
			qp.add(2, getDomainPath(req) + "UserWorkspaces");
		} else if ("USER_SITES".equals(ppName)) {
			qp.add(0, getDomainPath(req));
			qp.add(1, getDomainPath(req) + "templates");
		} else if ("DOMAIN_PUBLISHED_DOCUMENTS".equals(ppName)) {
			// Rien à mettre
		} else if ("DOMAIN_DOCUMENTS".equals(ppName)) {
			qp.add(0, getDomainPath(req));
			qp.add(1, getDomainPath(req) + "templates");
		} else if ("USER_SECTIONS".equals(ppName)) {
			qp.add(0, getDomainPath(req));
		}
		return qp;
	}

	/**
	 * Looked up lazily. If the lookup fails, the error is logged and null is returned, and
	 * getFilter then calls it anyway.
	 */
	private FieldLinkService getFieldLinkService() {
		if (fieldLinkService == null) {
			try {
				fieldLinkService = Framework
						.getService(FieldLinkService.class);
			} catch (Exception e) {
				log.error("FieldLink Service injoignable");
			}
		}
		return fieldLinkService;
	}
}
