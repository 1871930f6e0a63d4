/*
 * Tests streams, meaning multi-packet transfers with a callback or a blocking wait. Database
 * requests go to the central router and their answers are decoded with pSQLStruturedDataClass. The
 * one-shot pSQLSend fills the request with its reply. Nodes also stream to each other, including
 * on a port routed to the stream manager. Lower-level cases give GenericStreamManager and
 * GenericStream hand-built packets from StreamPacket and read the error reply from the
 * connection's TxFifo.
 */
package hr.fer.biomed.flexyNET;

import static hr.fer.biomed.flexyNET.TestNetwork.*;
import static org.junit.Assert.*;

import hr.fer.biomed.flexyNET.CallbackActionInterface.CallbackArgument;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Jobs 7, 8 and 9: database requests, the one-shot pSQL request, streams between nodes. */
public class StreamTest
{
	/** Sends with a callback and waits for the reply stream; returns the reply's data. */
	static byte[] Request(flexyNETLibrary node, int address, int port, byte[] data) throws Throwable
	{
		BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
		// The callback queues the stream data on ReceiveDone and the bare argument on any other
		// outcome, so the first outcome decides the result; the assertion message then shows what
		// arrived instead of data.
		node.SendStreamWithCallbackAndWaitForReply((stream, number, argument) -> {
			replies.add(argument == CallbackArgument.ReceiveDone ? stream.GetStreamData() : argument);
			return true;
		}, address, (byte) port, GenericStreamManager.STREAM_TYPE_DB_REQUEST, "zahtjev", data);
		Object reply = replies.poll(20, TimeUnit.SECONDS);
		assertTrue("reply: " + reply, reply instanceof byte[]);
		return (byte[]) reply;
	}

	@Test
	public void databaseRequestsWithCallbackAreAnsweredAlsoLargeOnes() throws Throwable
	{
		flexyNETLibrary node = ConnectedNode(new TestApplication());
		for (int x = 0; x < 2; x++)
		{
			// Two rounds with different values show that a second request on the same node is
			// answered, and answered with its own data.
			byte[] reply = Request(node, flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER, flexyNet_CONST.TYPE_DB_STREAM,
					DBRequestClass.GetPatients(7 + x, "KBC Zagreb").AddDataToByteArray(0, 0));
			pSQLStruturedDataClass decoded = new pSQLStruturedDataClass(1, 1, "", 0);
			// The decoder returns 1 on success; the pSQL tests show it returns 0 on truncated
			// input.
			assertEquals(1, decoded.DecodeDataFromByteArray(reply));
			assertEquals("Get Patients", decoded.identification);
			assertArrayEquals(new Object[] { 7 + x, "KBC Zagreb" }, decoded.data[0]);
		}

		pSQLStruturedDataClass large = new pSQLStruturedDataClass("Add Phys Data", 1, 1, null);
		// 150000 bytes far exceed one packet, and the reply must equal the request byte for byte.
		byte[] samples = new byte[150000];
		for (int x = 0; x < samples.length; x++)
			samples[x] = (byte) (x * 7);
		large.AddRowData(0, new Object[] { samples }, 1);
		byte[] request = large.AddDataToByteArray(0, 0);
		assertArrayEquals(request, Request(node, flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER, flexyNet_CONST.TYPE_DB_STREAM, request));
		node.Close();
	}

	@Test
	public void blockingSendReturnsReceiveDoneAndSentDoneAtOnce() throws Exception
	{
		flexyNETLibrary node = ConnectedNode(new TestApplication());
		for (int x = 0; x < 2; x++)
		{
			long start = System.currentTimeMillis();
			byte[] request = DBRequestClass.GetExercisesFromMainTable(3, "KBC Split").AddDataToByteArray(0, 0);
			// With the last argument true the call waits for the answer: ReceiveDone on a
			// DB_RESPONSE stream that carries the request bytes.
			StreamBlockingSendResult result = node.SendWithFreeStreamBlocking("upit", flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER,
					flexyNet_CONST.TYPE_DB_STREAM, GenericStreamManager.STREAM_TYPE_DB_REQUEST, "Get Exercises", request, true);
			assertEquals(CallbackArgument.ReceiveDone, result.callbackArgument);
			assertEquals(GenericStreamManager.STREAM_TYPE_DB_RESPONSE, result.stream.type);
			assertArrayEquals(request, result.stream.GetStreamData());
			// The stream is released before the next send in every round.
			result.stream.ReleseStream();

			// With the last argument false the call returns on SentDone without waiting for a
			// reply.
			result = node.SendWithFreeStreamBlocking("datoteka", flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER,
					flexyNet_CONST.TYPE_DB_STREAM, GenericStreamManager.STREAM_TYPE_FILE, "zapis", "sadrzaj".getBytes(), false);
			assertEquals(CallbackArgument.SentDone, result.callbackArgument);
			result.stream.ReleseStream();
			// Both sends of a round must finish within 3 s.
			assertTrue(System.currentTimeMillis() - start < 3000);
		}
		// 70000 zero bytes, well over one packet, must still end in SentDone.
		StreamBlockingSendResult result = node.SendWithFreeStreamBlocking("datoteka", flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER,
				flexyNet_CONST.TYPE_DB_STREAM, GenericStreamManager.STREAM_TYPE_FILE, "zapis", new byte[70000], false);
		assertEquals(CallbackArgument.SentDone, result.callbackArgument);
		node.Close();
	}

	@Test
	public void sentDoneCallbackThatAnswersTrueReleasesTheStream() throws Exception
	{
		flexyNETLibrary node = ConnectedNode(new TestApplication());
		BlockingQueue<CallbackArgument> outcomes = new LinkedBlockingQueue<CallbackArgument>();
		// The callback returns the result of add, which is true on this unbounded queue, so after
		// SentDone every stream must be FREE within 1 s.
		node.streamManager.SendWithFreeStreamWithCallback((stream, number, argument) -> outcomes.add(argument), node.GetConnection(0),
				flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER, flexyNet_CONST.TYPE_DB_STREAM, GenericStreamManager.STREAM_TYPE_FILE, "zapis",
				"sadrzaj".getBytes(), true, false, false);
		assertEquals(CallbackArgument.SentDone, outcomes.poll(5, TimeUnit.SECONDS));
		assertTrue(WaitFor(() -> Arrays.stream(node.streamManager.GetStreamStateList()).allMatch(state -> state == GenericStream.STREAM_STATE_FREE), 1000));
		node.Close();
	}

	/** A stream packet from address 5: command with sequence number, type 2, no name, then the data. */
	static flexyNetPacket StreamPacket(int command, int port, String data)
	{
		flexyNetPacket packet = new flexyNetPacket(true);
		// Data[2] is left at zero, which is the empty name, and the text starts at index 3.
		packet.Data[0] = (byte) command;
		packet.Data[1] = GenericStreamManager.STREAM_TYPE_DB_REQUEST;
		System.arraycopy(data.getBytes(), 0, packet.Data, 3, data.length());
		// DataLen is the index of the last byte: an empty text gives 2, "x" gives 3; data.length()
		// counts bytes only for ASCII text.
		packet.DataLen = 2 + data.length();
		packet.SourceAdr = 5;
		packet.Tip_Port = port;
		return packet;
	}

	@Test
	public void badStreamStartIsAnsweredWithAnErrorAndAStrangerIsRefused() throws Exception
	{
		flexyNet connection = FramingTest.Node(1001);
		// The manager holds one stream and has no application.
		GenericStreamManager manager = new GenericStreamManager(1, 7000, 5000, 10000, null);
		// A single-packet start that carries sequence bits 1 must leave the stream FREE and queue
		// a STREAM_COMMAND_ERROR on the connection, which a node at the sender's address 5 then
		// decodes.
		manager.ProcessIncomingPacket(StreamPacket(GenericStream.STREAM_COMMAND_START_SINGLE_PACKET | 1, 65, "x"), connection);
		assertEquals(GenericStream.STREAM_STATE_FREE, manager.GetStreamStateList()[0]);
		flexyNet sender = FramingTest.Node(5);
		assertEquals(flexyNet.DECODE_SUCESS, FramingTest.Decode(sender, FramingTest.TakeSent(connection)));
		assertEquals((byte) GenericStream.STREAM_COMMAND_ERROR, sender.ReadDecodedPacket().Data[0]);
		manager.Close();

		GenericStream stream = new GenericStream(7000, 5000, 10000, 0);
		stream.StartOutgoingStream(connection, 5, 65, GenericStreamManager.STREAM_TYPE_DB_REQUEST, "upit", "x".getBytes(), false, false);
		flexyNetPacket accept = StreamPacket(GenericStream.STREAM_COMMAND_ACCEPT_STREAM, 65, "");
		// The stream was opened to address 5, so an accept from address 6 is refused with an
		// error.
		accept.SourceAdr = 6;
		assertEquals(GenericStream.STREAM_PROCESSING_RESULT_ERROR, stream.PrecessStreamPacket(accept, connection));
	}

	@Test
	public void readStreamKeepsItsDataWhenTheStreamIsReused() throws Exception
	{
		flexyNet connection = FramingTest.Node(1001);
		GenericStream stream = new GenericStream(7000, 5000, 10000, 0);
		stream.PrecessStreamPacket(StreamPacket(GenericStream.STREAM_COMMAND_START_SINGLE_PACKET, 65, "prvi"), connection);
		// The stream read here must keep "prvi" after the same stream takes a second packet.
		GenericStream read = stream.ReadDoneStream(null, true, false, false, true, false);
		stream.PrecessStreamPacket(StreamPacket(GenericStream.STREAM_COMMAND_START_SINGLE_PACKET, 65, "drugi"), connection);
		assertEquals("prvi", new String(read.GetStreamData()));
	}

	@Test
	public void pSQLSendWithoutCallbackPutsTheReplyInTheRequest() throws Exception
	{
		String user = NewUserName();
		Object[] registration = Register(user, "kljuc-upita");
		pSQLStruturedDataClass request = new pSQLStruturedDataClass("Get Network Data", 2, 1, null);
		request.AddRowData(0, new Object[] { user, PASSWORD }, 2);

		// With no callback given, pSQLSend writes the reply into request.data, and that row must
		// equal what Register returned.
		assertTrue(new send_pSQL().pSQLSend(request, HOST, 3050, GenericStreamManager.STREAM_TYPE_REGISTRATION_REQUEST, "Get Network Data",
				flexyNet_CONST.TYPE_REGISTRATION_STREAM));
		assertArrayEquals(registration, request.data[0]);
	}

	@Test
	public void streamBetweenNodesIsAnsweredThroughTheStream() throws Throwable
	{
		TestApplication applicationB = new TestApplication();
		// B answers each received stream through the stream itself with "reply to" followed by the
		// data.
		applicationB.replyToStreams = true;
		flexyNETLibrary nodeA = ConnectedNode(new TestApplication());
		flexyNETLibrary nodeB = ConnectedNode(applicationB);
		int addressA = (int) nodeA.GetConnection(0).GetMyAdress();

		byte[] reply = Request(nodeA, (int) nodeB.GetConnection(0).GetMyAdress(), flexyNet_CONST.TYPE_DB_STREAM, "EKG zapis".getBytes());
		assertEquals("reply to EKG zapis", new String(reply));
		// This poll waits only 1 s because B logged the request before the reply, which has
		// already arrived.
		assertEquals(addressA + " 65 zahtjev EKG zapis", applicationB.streams.poll(1, TimeUnit.SECONDS));
		nodeA.Close();
		nodeB.Close();
	}

	@Test
	public void listedPortGoesToTheStreamManager() throws Throwable
	{
		TestApplication applicationA = new TestApplication();
		TestApplication applicationB = new TestApplication();
		flexyNETLibrary nodeA = ConnectedNode(applicationA);
		flexyNETLibrary nodeB = ConnectedNode(applicationB);
		// Both nodes list port 0x50, so packets on it go to the stream manager and neither
		// application's packet queue receives anything.
		nodeA.AddPortNumberOnListForRoutingToStreamManager((byte) 0x50);
		nodeB.AddPortNumberOnListForRoutingToStreamManager((byte) 0x50);

		StreamBlockingSendResult result = nodeA.SendWithFreeStreamBlocking("datoteka", (int) nodeB.GetConnection(0).GetMyAdress(),
				(byte) 0x50, GenericStreamManager.STREAM_TYPE_FILE, "zapis", "na popisu".getBytes(), false);
		assertEquals(CallbackArgument.SentDone, result.callbackArgument);
		assertNotNull(applicationB.streams.poll(5, TimeUnit.SECONDS));
		assertTrue(applicationA.packets.isEmpty() && applicationB.packets.isEmpty());

		GenericStream received = null;
		// Finds the finished stream by order number; if none is found, received stays null and the
		// check below fails.
		for (int x = 0; x < nodeB.GetNumberOfStreams() && received == null; x++)
			received = nodeB.ReadDoneStreamWithOrderNumber(x, null, true, false, false, true, false);
		assertEquals("na popisu", new String(received.GetStreamData()));
		assertEquals(0x50, received.endpointTip_Port);
		nodeA.Close();
		nodeB.Close();
	}
}
