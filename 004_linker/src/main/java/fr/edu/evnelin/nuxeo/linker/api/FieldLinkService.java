package fr.edu.evnelin.nuxeo.linker.api;

import java.util.List;

import org.nuxeo.ecm.core.api.ClientException;
import org.nuxeo.ecm.core.api.CoreSession;

/**
 * Resolves values of schema fields into linked labels, document properties or document paths.
 */
public interface FieldLinkService {

	/**
	 * Retourne les informations de liaison pour schemaName
	 * 
	 * @param schemaName
	 * @return
	 */
	SchemaLink getSchemaInfo(String schemaName) throws ClientException;

	/**
	 * Liste la liste des schéma enregistrés dans le service
	 * 
	 * @return
	 */
	List<String> getSchemaNames() throws ClientException;

	/**
	 * Retourne le label associé à une valeur de vocabulaire
	 * (E,JNA,GPL)/(liant,libre/JNA,libre/GPL)
	 * 
	 * @param schemaName
	 * @param fieldName
	 * @param value
	 * @return
	 */
	String getLinkedVocabularyValue(String schemaName, String fieldName, String value);

	/**
	 * Retourne la valeur associée à une propriété d'un document
	 * 
	 * @param session
	 * @param schemaName
	 * @param fieldName
	 * @param idRef
	 * @return
	 */
	String getLinkedDocumentPropertyValue(CoreSession session, String schemaName, String fieldName, String idRef);

	/**
	 * Recherche une valeur liée à une valeur (vocabulaire ou documentProperty)
	 * On suppose que l'utilisateur connait ce qu'il fait et que l'on ne peut pas
	 * avoir de vocabulary et documentProperty liés à la fois
	 * 
	 * @param session
	 * @param schemaName
	 * @param fieldName
	 * @param value
	 * @return
	 */
	String getLinkedValue(CoreSession session, String schemaName, String fieldName, String value);

	/**
	 * Page provider name used by getPathValue is this prefix, then the schema, "_" and the field,
	 * for example decode_dc_subject.
	 */
	String PAGE_PROVIDER_DECODE_PREFIX = "decode_";

	/**
	 * Recherche le path qui correspond à la propriété liée
	 * 
	 * @param session
	 * @param schemaName
	 * @param fieldName
	 * @param value
	 *          la valeur de la propriété liée
	 * @return
	 */
	String getPathValue(CoreSession session, String schemaName, String fieldName, String value);
}
