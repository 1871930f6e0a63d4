/*
 * Exercises the library's connection path against the server that TestNetwork starts on first
 * registration: registering, connecting with address and KEY1, logging in by user and password,
 * reading the registration back, disconnecting and closing. Most tests build a flexyNETLibrary,
 * drive it over TCP and poll its status with WaitFor. Some build flexyNETSecurity or
 * flexyNETRouting directly, with no socket, and push frames made by FramingTest helpers into a
 * connection's receive FIFO. Every connected node is closed at the end of its test.
 */
package hr.fer.biomed.flexyNET;

import static hr.fer.biomed.flexyNET.TestNetwork.*;
import static org.junit.Assert.*;

import hr.fer.biomed.services.flexyNetTcpClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Jobs 1 to 4 and 12: register, connect, log in, read the registration, disconnect and close. */
public class ConnectionTest
{
	@Test
	public void registrationRepliesWithAddressAndKey() throws Exception
	{
		// Names come from a shared counter, so registrations made by different tests never reuse a
		// user on the one server.
		String user = NewUserName();
		Object[] row = Register(user, "tajni-kljuc");

		assertEquals(user, row[0]);
		// Row layout from Register is user, address, KEY1, id, status, so index 1 is the assigned
		// address and the id at index 3 goes unchecked.
		assertTrue((Integer) row[1] >= 1000);
		assertEquals("tajni-kljuc", row[2]);
		assertEquals(AccessTypeConst.ACCESS_TYPE_FULL_ACCESS, row[4]);
	}

	@Test
	public void connectWithKnownCredentialsAuthenticatesBothWays() throws Exception
	{
		TestApplication application = new TestApplication();
		// ConnectedNode has already waited up to 10 s for authentication in both directions, so
		// these assertions check a settled state rather than racing the handshake.
		flexyNETLibrary node = ConnectedNode(application);

		assertTrue(node.GetClientStatus());
		assertEquals(flexyNetTcpClient.SERVICE_DATA, node.serverConnectionStatus());
		// There is one flag per direction, and both must be set on the server link, connection 0.
		assertTrue(node.GetConnection(0).Security.IsAutenticatedMyNode());
		assertTrue(node.GetConnection(0).Security.IsAutenticatedConnectedNode());
		node.Close();
	}

	@Test
	public void oneDirectionAloneIsNotBidirectional()
	{
		flexyNETSecurity security = new flexyNETSecurity();
		// KEY1Verified alone leaves the combined check false; it turns true only once
		// SetFULLAutentication is also called.
		security.KEY1Verified();
		assertFalse(security.IsConnectionBidirectionalFullAutenticated());
		security.SetFULLAutentication();
		assertTrue(security.IsConnectionBidirectionalFullAutenticated());
	}

	/** A KEY1 SUCCESS as the neighbour frames it, under the given key. */
	static int ReceiveKey1Success(flexyNETRouting routing, String key) throws Exception
	{
		// The length passed is the string's char count, which equals its byte count only for
		// single-byte characters; the keys used here are ASCII.
		RC4 rc4 = new RC4();
		rc4.InitalizeKey(key.getBytes(), key.length());
		// The frame is built by a separate flexyNet that uses the central router address, and its
		// sent bytes are then decoded by the routing's connection 0.
		flexyNet neighbour = FramingTest.Node(flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER);
		// The payload is a single byte, the KEY1 success code, and the trailing 1 is the same
		// value that FramingTest later passes to RC4.DecodePacket.
		neighbour.SendPacketToNeighborOptimizedRC4(TestNetwork.Packet("" + (char) flexyNETSecurity.CHALLENGE_KEY1_SUCESS),
				flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION, rc4, 1);
		flexyNet link = routing.flexyNETConnection[0];
		FramingTest.Decode(link, FramingTest.TakeSent(neighbour));
		// Returns the NotificationCode from the server-side security step, which decodes using the
		// Credentials stored on the link.
		return link.Security.ProcessSecurityPacketServer(link.ReadDecodedPacket(), routing, 0, link.Security.Credentials);
	}

	@Test
	public void key1SuccessGivesAccessUnderTheNodesKey1Only() throws Exception
	{
		flexyNETRouting routing = new flexyNETRouting(1, 4096, 4, 1001, "cvor", "pravi-kljuc".getBytes(), (byte) 3, new TestApplication(), false);
		flexyNETSecurity security = routing.flexyNETConnection[0].Security;
		// This matches the central router address that ReceiveKey1Success sends from.
		routing.flexyNETConnection[0].ConnectedWithAdress = flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER;

		// The wrong key goes first, so the test also shows that a failed attempt leaves the node
		// unauthenticated and that a later attempt under the right key still succeeds.
		assertEquals(NotificationCode.ReceivedKEY1ChalengeRC4DecodeError, ReceiveKey1Success(routing, "krivi-kljuc"));
		assertFalse(security.IsAutenticatedMyNode());
		assertEquals(NotificationCode.NodeAcceptedMyKEY1, ReceiveKey1Success(routing, "pravi-kljuc"));
		assertTrue(security.IsAutenticatedMyNode());
		// Ends the routing's decode work so that it does not outlive the test.
		routing.StopPacketDecode();
	}

	@Test
	public void wrongKey1StaysUnauthenticatedAndTellsTheApplication() throws Exception
	{
		Object[] row = Register(NewUserName(), "pravi-kljuc");
		TestApplication application = new TestApplication();
		flexyNETLibrary node = new flexyNETLibrary(0, application);
		// The address and user are registered, but the KEY1 given differs from the registered one.
		node.ConnectToNetwork(HOST, PORT, (Integer) row[1], (String) row[0], "krivi-kljuc");

		// The code arrives as its decimal string; poll returns null after 10 s, and a null fails
		// the comparison.
		assertEquals(String.valueOf(NotificationCode.ReceivedKEY1ChalengeKEY1Error), application.notifications.poll(10, TimeUnit.SECONDS));
		// The TCP link itself stays up; only authentication fails.
		assertTrue(node.GetClientStatus());
		// Waits the full second to show that full authentication never arrives.
		assertFalse(WaitFor(node::IsConnectionBidirectionalFullAutenticated, 1000));
		node.Close();
	}

	@Test
	public void loginConnectsAndSecondLoginAfterDisconnectWorks() throws Exception
	{
		String user = NewUserName();
		Register(user, "kljuc-prijave");
		flexyNETLibrary node = new flexyNETLibrary(0, new TestApplication());

		// This is the blocking login, and the address it obtains is kept in loginData.
		assertTrue(node.LoginToNetwork(HOST, PORT, user, PASSWORD));
		assertTrue(node.loginData.NetworkAddress >= 1000);
		node.DisconnectFormNetwork();
		// Disconnecting clears the combined flag, and the same object must then be able to log in
		// a second time.
		assertFalse(node.IsConnectionBidirectionalFullAutenticated());
		assertTrue(node.LoginToNetwork(HOST, PORT, user, PASSWORD));
		node.Close();
	}

	@Test
	public void nonBlockingLoginEndsAuthenticated() throws Exception
	{
		String user = NewUserName();
		Register(user, "kljuc");
		flexyNETLibrary node = new flexyNETLibrary(0, new TestApplication());

		// This overload returns before authentication completes, so the test polls for up to 15 s.
		node.ConnectToNetwork(HOST, PORT, user, PASSWORD);
		assertTrue(WaitFor(node::IsConnectionBidirectionalFullAutenticated, 15000));
		node.Close();
	}

	@Test
	public void getUserDataReadsTheRegistrationAfterLoginOnly() throws Exception
	{
		String user = NewUserName();
		Register(user, "kljuc-podataka");
		flexyNETLibrary node = new flexyNETLibrary(0, new TestApplication());
		BlockingQueue<Object[]> reply = new LinkedBlockingQueue<Object[]>();

		// Before login the call is refused, and the callback must not fire, since poll below takes
		// the first queued entry.
		assertFalse(node.GetUserData((reason, data) -> reply.add(new Object[] { reason, data })));
		assertTrue(node.LoginToNetwork(HOST, PORT, user, PASSWORD));
		assertTrue(node.GetUserData((reason, data) -> reply.add(new Object[] { reason, data })));

		// The entry is {reason, data}; on a 20 s timeout it is null and the indexing below fails.
		Object[] result = reply.poll(20, TimeUnit.SECONDS);
		assertEquals("Get Registration", result[0]);
		Object[] registration = (Object[]) result[1];
		// Indexes 3, 7 and 11 of the registration row hold the user, the height 170.5f and the
		// KEY1 that Register sent.
		assertEquals(user, registration[3]);
		assertEquals(170.5f, registration[7]);
		assertEquals("kljuc-podataka", registration[11]);
		node.Close();
	}

	@Test
	public void networkDataAfterATimedOutLoginIsDropped()
	{
		flexyNETLibrary node = new flexyNETLibrary(0, new TestApplication());
		// A "Get Network Data" reply that arrives with no login waiting must not set loginData.
		node.OZIMSRegisterCallback("Get Network Data", new Object[] { "kasni", 1000, "kljuc", 1, AccessTypeConst.ACCESS_TYPE_FULL_ACCESS });
		assertNull(node.loginData);
	}

	@Test
	public void loginWithWrongPasswordFails() throws Exception
	{
		String user = NewUserName();
		Register(user, "kljuc");
		flexyNETLibrary node = new flexyNETLibrary(0, new TestApplication());

		assertFalse(node.LoginToNetwork(HOST, PORT, user, "kriva-lozinka"));
		// After a failed login, GetUserData is refused just as it is before any login.
		assertFalse(node.GetUserData((reason, data) -> { }));
		node.Close();
	}

	@Test
	public void serverConnectionStatusFollowsTheLink() throws Exception
	{
		// Port 0 lets the system pick a free port, and the socket listens on loopback only; the
		// test plays the server itself so that it can cut the link.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		flexyNETLibrary node = new flexyNETLibrary(0, new TestApplication());
		// The status is -1 before any connect.
		assertEquals(-1, node.serverConnectionStatus());
		node.ConnectToNetwork(HOST, server.getLocalPort(), 1234, "cvor", "kljuc");
		Socket accepted = server.accept();
		assertTrue(WaitFor(() -> node.serverConnectionStatus() == flexyNetTcpClient.SERVICE_DATA, 5000));

		// Order matters: closing the accepted socket should move the client to reconnect, and
		// closing the listener then makes reconnects fail, so the status ends in SERVICE_ERROR.
		accepted.close();
		assertTrue(WaitFor(() -> node.serverConnectionStatus() == flexyNetTcpClient.SERVICE_RECONNECT, 5000));
		server.close();
		assertTrue(WaitFor(() -> node.serverConnectionStatus() == flexyNetTcpClient.SERVICE_ERROR, 10000));
		node.Close();
	}

	/**
	 * The 20 s limit catches a Close that hangs outright; the 1 s checks catch one that is merely
	 * slow.
	 */
	@Test(timeout = 20000)
	public void closeReturnsPromptlyAlsoWhenTheServerIsSilent() throws Exception
	{
		flexyNETLibrary node = ConnectedNode(new TestApplication());
		long start = System.currentTimeMillis();
		node.Close();
		assertTrue(System.currentTimeMillis() - start < 1000);

		// This server accepts but never sends anything, so Close cannot rely on any reply
		// arriving.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			flexyNETLibrary other = new flexyNETLibrary(0, new TestApplication());
			other.ConnectToNetwork(HOST, silent.getLocalPort(), 1234, "tihi", "kljuc");
			try (Socket accepted = silent.accept())
			{
				assertTrue(WaitFor(other::GetClientStatus, 5000));
				start = System.currentTimeMillis();
				other.DisconnectFormNetwork();
				other.Close();
				assertTrue(System.currentTimeMillis() - start < 1000);
			}
		}
	}
}
