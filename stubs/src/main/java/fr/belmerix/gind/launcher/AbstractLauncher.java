// Stand-in for the platform's launcher host: a plug-in that Main finds, starts and stops.
package fr.belmerix.gind.launcher;

public abstract class AbstractLauncher {

	public abstract String getInfo();

	public abstract String getName();

	public abstract String getPromptName();

	public abstract void startRunner(Configuration conf) throws Exception;

	public abstract void stopRunner() throws Exception;

}
