/*
 * Shared helpers for the tests: the server stub is started lazily, once per JVM, and the helpers
 * register users, build nodes that are authenticated both ways, poll conditions until a deadline
 * and build text packets. Register must run before any connection, since it is the only caller of
 * StartServer.
 */
package hr.fer.biomed.flexyNET;

import hr.fer.biomed.stub.flexyNetServerStub;
import hr.fer.biomed.util.OZIMS_Register;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the server stand-in of stubs/ once for all tests, and registers users and nodes on it.
 */
class TestNetwork
{
	static final String HOST = "127.0.0.1";
	static final int PORT = 3000;
	static final String PASSWORD = "lozinka";
	private static flexyNetServerStub server;
	private static final AtomicInteger userCounter = new AtomicInteger();

	static synchronized void StartServer() throws Exception
	{
		// The null check under synchronized creates a single server however many tests call this;
		// it is never stopped.
		if (server == null)
			server = new flexyNetServerStub(PORT, flexyNetServerStub.REGISTRATION_PORT);
	}

	static String NewUserName()
	{
		// The atomic counter yields user1, user2 and so on, with no repeats across threads.
		return "user" + userCounter.incrementAndGet();
	}

	/** Registers through OZIMS_Register; returns the reply row: user, address, KEY1, id, status. */
	static Object[] Register(String user, String key1) throws Exception
	{
		StartServer();
		BlockingQueue<Object[]> reply = new LinkedBlockingQueue<Object[]>();
		// When data is null, the reason is wrapped as a one-element row so that callers still
		// receive an entry.
		new OZIMS_Register(HOST).AddRegistrationOnNetwork((reason, data) -> reply.add(data == null ? new Object[] { reason } : data),
				"Ana Horvat", user, PASSWORD, "F", "1990-05-17", 170.5f, 60.25f, 1, "plivanje", key1);
		// Returns null if no reply arrives within 30 s.
		return reply.poll(30, TimeUnit.SECONDS);
	}

	/** A registered node connected with its address and KEY1, authenticated both ways. */
	static flexyNETLibrary ConnectedNode(TestApplication application) throws Exception
	{
		Object[] row = Register(NewUserName(), "key-" + userCounter.get());
		flexyNETLibrary node = new flexyNETLibrary(0, application);
		// row[2] is the KEY1 the server stored, so both sides authenticate.
		node.ConnectToNetwork(HOST, PORT, (Integer) row[1], (String) row[0], (String) row[2]);
		if (!WaitFor(node::IsConnectionBidirectionalFullAutenticated, 10000))
			throw new AssertionError("node not authenticated");
		return node;
	}

	static boolean WaitFor(BooleanSupplier condition, long milliseconds) throws InterruptedException
	{
		long end = System.currentTimeMillis() + milliseconds;
		// The condition is checked before the deadline, so a condition that becomes true at the
		// last moment still counts; it is rechecked every 10 ms.
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(10);
		}
		return true;
	}

	static flexyNetPacket Packet(String text) throws Exception
	{
		flexyNetPacket packet = new flexyNetPacket();
		// The data pointer is reset before the text is added, and SetPacketDataLen then sets
		// DataLen from it.
		packet.ResetDataPointer();
		packet.AddStringToPacket(text);
		packet.SetPacketDataLen();
		return packet;
	}
}
