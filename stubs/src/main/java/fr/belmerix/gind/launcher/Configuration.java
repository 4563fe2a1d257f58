// Stand-in for the platform's launcher host: the settings read from the properties file named on the command line.
package fr.belmerix.gind.launcher;

import java.util.Map;

public class Configuration {

	private final Map<String, Object> properties;

	public Configuration(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

}
