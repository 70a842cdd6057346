/*
 * Turns the path strings stored in a document property into the documents they point to, and
 * narrows a document list to those a principal may access. The property may hold one string, a
 * string array or a collection of strings; any other value, including null, raises
 * ClientException. Paths that cannot be resolved are logged and skipped. The single-permission
 * filter wraps its permission in a list and hands off to the multi-permission filter.
 */
package fr.edu.evnelin.nuxeo.util;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModel;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.nuxeo.ecm.core.api.IdRef;
import org.nuxeo.ecm.core.api.PathRef;
import org.nuxeo.ecm.core.api.impl.DocumentModelListImpl;
import org.nuxeo.ecm.core.api.model.PropertyException;

public class DocumentHelper {

	private static Log log = LogFactory.getLog(DocumentHelper.class);
	
	public static DocumentModelList getDocumentListFromPathProperty(CoreSession session, DocumentModel doc, String property) throws PropertyException, ClientException{
		Object value = doc.getPropertyValue(property);
		String[] paths = {};
		boolean parseValue = true;
		if (value instanceof String) {
			paths = new String[1];
			paths[0] = (String) value;
		} else if (value instanceof String[]) {
			paths = (String[]) value; 
		} else if (value instanceof Collection) {
			Collection<?> pathCollection = ((Collection) value);
			// An empty collection leaves paths empty, so the method returns an empty list rather
			// than failing.
			if (!pathCollection.isEmpty()) {
				// Only the first element is checked to decide whether the collection holds
				// strings.
				Object el = pathCollection.iterator().next();
				if (el instanceof String) {
					paths = pathCollection.toArray(new String[pathCollection.size()]); 					
				} else {
					parseValue = false;
				}
			}
		} else {
			// Reached for null as well as any non-string type.
			parseValue = false;			
		} 
		if (!parseValue) {
			throw new ClientException("la propriété "+property+" n'est pas utilisable par ce helper");
		}
		DocumentModelList list = new DocumentModelListImpl();
		for (String path : paths) {
			try { 
				DocumentModel docFromPath = session.getDocument(new PathRef(path));
				log.debug("document "+docFromPath+" identifié");
				list.add(docFromPath);
			} catch (ClientException e) {
				log.warn(e.getMessage()+"-> accès via "+path+" depuis "+doc.getPathAsString()+" - "+property);
			}
		}
		return list;
	}

	public static DocumentModelList filterListByPermission(CoreSession session, Principal principal, DocumentModelList docs, List<String> permissions)
			throws ClientException {
		DocumentModelList result = new DocumentModelListImpl();
		log.debug("Filtre appliqué dans le contexte du user : "+principal.getName());
		for (DocumentModel doc :docs) {
			boolean insert = false;
			for (String permission : permissions) {
				// Once one permission matches, insert short-circuits later checks, so each
				// document is added at most once.
				if (!insert && session.hasPermission(principal,new IdRef(doc.getId()),permission)) {
					result.add(doc);
					log.debug("Le principal ("+principal.getName()+" possède la permission "+permission+" sur le document "+doc.getPath());
					insert = true;
				}
			}
		}
		return result;
	}
	
	public static DocumentModelList filterListByPermission(CoreSession session, Principal principal, DocumentModelList docs, String permission)
			throws ClientException {
		List<String> permissions = new ArrayList<String>();
		permissions.add(permission);
		return filterListByPermission(session, principal, docs, permissions);
	}	
	
}
