// Stand-in for the platform's governance client: the label and relationship names of the governance graph,
// written as the governance stand-in (CoreGovClient.addNode) writes them.
package fr.belmerix.gind.gov.core.client.util;

public class Neo4JReqConstant {

	public static String collab(String name) {
		return "collab_" + name;
	}

	public static String uml(String name) {
		return "uml_" + name;
	}

}
