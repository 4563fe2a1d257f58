// Stand-in for the platform's governance client: the id of a model's node in the graph of a collaboration's knowledge space.
package fr.belmerix.gind.gov.core.client.util;

public class Neo4JId {

	public static String createIdUsingCollaboration(String id, String collaborationName, String knowledgeSpaceName) {
		return id + "__" + collaborationName + "__" + knowledgeSpaceName;
	}

}
