/*
 * Each call builds a new DATASETSerializer, which turns the documents and comma-separated column
 * list into dataset XML set on the response.
 */
package fr.edu.evnelin.nuxeo.serializer;

import fr.edu.evnelin.nuxeo.restAPI.DatasetResultSummary;

import javax.servlet.http.HttpServletRequest;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;
import org.nuxeo.ecm.core.api.DocumentModelList;
import org.restlet.data.Response;

public class SerializerHelper {

    public static void formatResult(CoreSession session,
            DatasetResultSummary summary, DocumentModelList dmList, Response res, String columnsDefinition,
            HttpServletRequest req) throws ClientException {
        // A new instance per call keeps the serializer's session field and date format from being
        // shared between requests.
        DATASETSerializer dms = new DATASETSerializer();
        dms.serialize(session, summary, dmList, columnsDefinition, res, req);
    }
}
