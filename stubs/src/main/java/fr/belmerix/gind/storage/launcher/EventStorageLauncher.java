// Stand-in for the platform's event storage launcher: only named, as a launcher for Main to ignore.
package fr.belmerix.gind.storage.launcher;

public class EventStorageLauncher {
}
