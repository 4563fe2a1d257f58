// Stand-in for the platform's WS-Notification consumer reference: the address that notifications are posted to.
package fr.belmerix.gind.event.consumer;

public class Consumer {

	private final String address;

	public Consumer(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

}
