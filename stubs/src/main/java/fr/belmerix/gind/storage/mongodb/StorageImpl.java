// Stand-in for the platform's MongoDB storage: starts mongo-java-server with its in-memory backend in this process
// and returns a client connected to it, so that no MongoDB server is needed.
package fr.belmerix.gind.storage.mongodb;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.Map;

public class StorageImpl {

	public static MongoClient createMongoClient(Map<String, Object> context) {
		InetSocketAddress address = new MongoServer(new MemoryBackend()).bind();
		return MongoClients.create("mongodb://" + address.getHostString() + ":" + address.getPort());
	}

}
