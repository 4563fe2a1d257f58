// Stand-in for the platform's WS-Notification producer: resources that a producer manages; the campaign manager gives none.
package fr.belmerix.gind.event.producer;

public interface ResourcesManager {
}
