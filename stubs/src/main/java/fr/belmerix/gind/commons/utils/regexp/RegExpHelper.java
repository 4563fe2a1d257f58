// Stand-in for the platform's commons: turns a name into one with no regular expression metacharacters.
package fr.belmerix.gind.commons.utils.regexp;

public class RegExpHelper {

	public static String toRegexFriendlyName(String name) {
		return name.replaceAll("\\W", "_");
	}

}
