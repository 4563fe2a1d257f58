// Stand-in for the platform's launcher host: loads the launchers registered with ServiceLoader, starts them with the
// properties file named on the command line, then answers "info" and "quit" at the launcher's prompt.
package fr.belmerix.gind.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

public class Main {

	private static final List<Class<?>> launchersToIgnore = new ArrayList<>();

	public static void addLauncherToIgnore(Class<?> launcher) {
		launchersToIgnore.add(launcher);
	}

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
			properties.load(reader);
		}
		Map<String, Object> map = new HashMap<>();
		properties.forEach((key, value) -> map.put(key.toString(), value));
		Configuration conf = new Configuration(map);

		List<AbstractLauncher> launchers = new ArrayList<>();
		for (AbstractLauncher launcher : ServiceLoader.load(AbstractLauncher.class)) {
			if (!launchersToIgnore.contains(launcher.getClass())) {
				launchers.add(launcher);
			}
		}
		for (AbstractLauncher launcher : launchers) {
			try {
				launcher.startRunner(conf);
			} catch (Exception e) {
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				System.err.println(launcher.getName() + " cannot start: " + cause.getMessage());
				System.exit(1);
			}
			System.out.println(launcher.getInfo());
		}

		String prompt = launchers.getFirst().getPromptName() + "> ";
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.print(prompt);
		String line;
		while ((line = in.readLine()) != null) {
			if ("info".equals(line.trim())) {
				for (AbstractLauncher launcher : launchers) {
					System.out.println(launcher.getInfo());
				}
			} else if ("quit".equals(line.trim())) {
				for (AbstractLauncher launcher : launchers) {
					launcher.stopRunner();
				}
				System.exit(0);
			}
			System.out.print(prompt);
		}
	}

}
