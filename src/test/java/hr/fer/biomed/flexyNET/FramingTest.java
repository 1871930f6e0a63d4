/*
 * Checks framing between two flexyNet objects with no sockets. One object writes a packet into its
 * TxFifo, TakeSent drains those bytes, and Decode writes them into another object's RxFifo and
 * calls DecodePacket until it returns something other than DECODE_NONE. The cases are short and
 * extended packets, leading keep-alive bytes, RC4-protected neighbour packets, a send too large
 * for the TxFifo, and a corrupted checksum. ConnectionTest and StreamTest reuse Node, TakeSent and
 * Decode.
 */
package hr.fer.biomed.flexyNET;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Job 11: packets framed by one flexyNet and decoded by another. */
public class FramingTest
{
	static flexyNet Node(int address)
	{
		// The first argument sizes the FIFOs, as the 17-byte case below shows; 200000 leaves room
		// for the 1000-byte packet.
		return new flexyNet(200000, address, "cvor", flexyNet_CONST.NODE_TYPE_JAVA_PC);
	}

	static byte[] TakeSent(flexyNet from)
	{
		// Reads everything that is stored, which empties the transmit FIFO so that the next send
		// is taken on its own.
		byte[] bytes = new byte[from.TxFifo.DataStored()];
		from.TxFifo.ReadFromFIFO(bytes, 0, bytes.length);
		return bytes;
	}

	/** Decodes as the decode thread does, a few calls at most. */
	static int Decode(flexyNet to, byte[] bytes)
	{
		to.RxFifo.WriteToFIFO(bytes, 0, bytes.length);
		int result = flexyNet.DECODE_NONE;
		// DecodePacket can return DECODE_NONE after consuming bytes such as a keep-alive prefix,
		// so it is called again; the limit of 10 calls stops the loop when nothing decodes.
		for (int x = 0; x < 10 && result == flexyNet.DECODE_NONE; x++)
			result = to.DecodePacket();
		return result;
	}

	@Test
	public void shortAndExtendedPacketsDecodeToTheSameFields() throws Exception
	{
		flexyNet sender = Node(1001);
		flexyNet receiver = Node(300);
		sender.SendPacketToEndpointWithMyAdress(TestNetwork.Packet("puls 72"), 300, flexyNet_CONST.TYPE_HEARTRATE);
		assertEquals(flexyNet.DECODE_SUCESS, Decode(receiver, TakeSent(sender)));
		flexyNetPacket packet = receiver.ReadDecodedPacket();
		assertEquals(300, packet.DestinationAdr);
		assertEquals(1001, packet.SourceAdr);
		assertEquals(flexyNet_CONST.TYPE_HEARTRATE, packet.Tip_Port);
		// DataLen holds the index of the last byte, so "puls 72", which is 7 bytes, has DataLen 6
		// and is read with a length of DataLen + 1.
		assertEquals("puls 72", new String(packet.Data, 0, packet.DataLen + 1));
		// The whole frame was consumed, with nothing left over for the next decode.
		assertEquals(0, receiver.RxFifo.DataStored());

		// The true flag builds the extended form, and the pattern x*13 makes any dropped or
		// shifted byte show in the array comparison.
		flexyNetPacket large = new flexyNetPacket(true);
		byte[] data = new byte[1000];
		for (int x = 0; x < data.length; x++)
			data[x] = (byte) (x * 13);
		large.AddDataToPacket(data, data.length);
		large.SetPacketDataLen();
		sender.SendPacketToCentralServerWithMyAdress(large, flexyNet_CONST.TYPE_DB_STREAM);
		assertEquals(flexyNet.DECODE_SUCESS, Decode(receiver, TakeSent(sender)));
		packet = receiver.ReadDecodedPacket();
		assertTrue(packet.ToCentral);
		assertEquals(1001, packet.SourceAdr);
		assertArrayEquals(data, Arrays.copyOf(packet.Data, packet.DataLen + 1));
	}

	@Test
	public void keepAliveBytesBeforeAPacketAreSkipped() throws Exception
	{
		flexyNet sender = Node(1001);
		flexyNet receiver = Node(300);
		sender.SendPacketBroadcast(TestNetwork.Packet("svima"), flexyNet_CONST.TYPE_TEMPERATURE);
		byte[] sent = TakeSent(sender);
		// Three zero bytes are placed before the frame, and the decoder must skip them and still
		// leave RxFifo empty.
		byte[] withKeepAlive = new byte[sent.length + 3];
		System.arraycopy(sent, 0, withKeepAlive, 3, sent.length);

		assertEquals(flexyNet.DECODE_SUCESS, Decode(receiver, withKeepAlive));
		assertEquals("svima", new String(receiver.ReadDecodedPacket().Data, 0, 5));
		assertEquals(0, receiver.RxFifo.DataStored());
	}

	@Test
	public void rc4NeighbourPacketDecodesUnderTheSameKeyOnly() throws Exception
	{
		flexyNet sender = Node(1001);
		flexyNet receiver = Node(1);
		RC4 senderKey = new RC4();
		senderKey.InitalizeKey("zajednicki".getBytes(), 10);
		flexyNetPacket packet = TestNetwork.Packet("Xizazov");
		sender.SendPacketToNeighborOptimizedRC4(packet, flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION, senderKey, 1);
		byte[] sent = TakeSent(sender);

		assertEquals(flexyNet.DECODE_SUCESS, Decode(receiver, sent));
		flexyNetPacket received = receiver.ReadDecodedPacket();
		assertTrue(received.NeighbourPacket);
		assertEquals(1, received.ErrorDetection);
		// After framing decode the bytes past the first still differ from the text, so the RC4
		// layer is not removed by DecodePacket of flexyNet.
		assertFalse("izazov".equals(new String(received.Data, 1, 6)));
		RC4 receiverKey = new RC4();
		receiverKey.InitalizeKey("zajednicki".getBytes(), 10);
		assertEquals(RC4.DECODE_SUCCESSFUL, receiverKey.DecodePacket(received, 1));
		assertEquals("Xizazov", new String(received.Data, 0, 7));

		// The same bytes are decoded again to get an untouched packet, and under a different key
		// RC4 must report DECODE_KEY_ERROR.
		assertEquals(flexyNet.DECODE_SUCESS, Decode(receiver, sent));
		RC4 otherKey = new RC4();
		otherKey.InitalizeKey("drugi kljuc".getBytes(), 11);
		assertEquals(RC4.DECODE_KEY_ERROR, otherKey.DecodePacket(receiver.ReadDecodedPacket(), 1));
	}

	@Test
	public void rc4ChecksumCoversTheDataAlsoPastByte256() throws Exception
	{
		RC4 key = new RC4();
		key.InitalizeKey("zajednicki".getBytes(), 10);
		flexyNetPacket packet = new flexyNetPacket(true);
		byte[] data = new byte[300];
		Arrays.fill(data, (byte) 'a');
		packet.AddDataToPacket(data, data.length);
		packet.SetPacketDataLen();
		key.EncodePacket(packet, 1);
		// One bit is flipped at byte 280 after encoding, so the check must cover data beyond byte
		// 256.
		packet.Data[280] ^= 1;
		assertEquals(RC4.DECODE_KEY_ERROR, key.DecodePacket(packet, 1));

		// The bit is restored and the packet encoded again; the decode must then succeed and byte
		// 299, the last, reads 'a'.
		packet.Data[280] ^= 1;
		key.EncodePacket(packet, 1);
		assertEquals(RC4.DECODE_SUCCESSFUL, key.DecodePacket(packet, 1));
		assertEquals('a', packet.Data[299]);
	}

	@Test
	public void packetThatDoesNotFitTheTxFifoIsRefused() throws Exception
	{
		// With 17-byte FIFOs the 7-byte packet does not fit, and the refused send must leave
		// TxFifo empty, while a 2-byte broadcast still fits.
		flexyNet sender = new flexyNet(17, 1001, "cvor", flexyNet_CONST.NODE_TYPE_JAVA_PC);
		assertFalse(sender.SendPacketToEndpointWithMyAdress(TestNetwork.Packet("puls 72"), 300, flexyNet_CONST.TYPE_HEARTRATE));
		assertEquals(0, sender.TxFifo.DataStored());
		assertTrue(sender.SendPacketBroadcast(TestNetwork.Packet("72"), flexyNet_CONST.TYPE_HEARTRATE));
	}

	@Test
	public void corruptedChecksumIsADecodeErrorTheApplicationHearsOf() throws Exception
	{
		flexyNet sender = Node(1001);
		sender.SendPacketToEndpointWithMyAdress(TestNetwork.Packet("puls 72"), 300, flexyNet_CONST.TYPE_HEARTRATE);
		byte[] sent = TakeSent(sender);
		// Changing the final byte of the frame breaks its checksum.
		sent[sent.length - 1]++;
		assertEquals(flexyNet.DECODE_ERROR, Decode(Node(300), sent));

		TestApplication application = new TestApplication();
		// With the last argument true the routing decodes on its own, so writing into connection
		// 0's RxFifo is enough for the error to reach the application within 2 s.
		flexyNETRouting routing = new flexyNETRouting(1, 4096, 4, 300, "cvor", "kljuc".getBytes(), (byte) 3, application, true);
		routing.flexyNETConnection[0].RxFifo.WriteToFIFO(sent, 0, sent.length);
		assertTrue(TestNetwork.WaitFor(() -> application.decodeErrors > 0, 2000));
		routing.StopPacketDecode();
	}
}
