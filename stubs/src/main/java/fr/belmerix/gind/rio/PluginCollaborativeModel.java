// Stand-in for the platform's collaborative model plug-in: the namespace of its concept types (Risk, Opportunity, Function...).
package fr.belmerix.gind.rio;

public class PluginCollaborativeModel {

	public static final String COLLABORATIVE_NAMESPACE = "http://www.gind.belmerix.fr/rio/collaborative";

}
