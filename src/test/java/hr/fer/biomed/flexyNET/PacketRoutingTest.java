/*
 * Covers how application packets move. Two authenticated nodes exchange addressed, broadcast and
 * central-server packets through the server, and a subscription decides who receives central
 * traffic. flexyNETRouting.RoutePacket_Node is also driven directly on a three-connection routing
 * without sockets, where each connection's TxFifo shows where a packet went and the addresses
 * learned from incoming packets steer later ones.
 */
package hr.fer.biomed.flexyNET;

import static hr.fer.biomed.flexyNET.TestNetwork.*;
import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Jobs 5, 6 and 10: application packets between nodes, subscription, routing at a node. */
public class PacketRoutingTest
{
	@Test
	public void packetsReachTheAddressedNodeTheBroadcastAndTheSubscriber() throws Exception
	{
		TestApplication applicationA = new TestApplication();
		TestApplication applicationB = new TestApplication();
		flexyNETLibrary nodeA = ConnectedNode(applicationA);
		flexyNETLibrary nodeB = ConnectedNode(applicationB);
		// GetMyAdress is cast to int so that it formats the way TestApplication writes SourceAdr.
		int addressA = (int) nodeA.GetConnection(0).GetMyAdress();
		int addressB = (int) nodeB.GetConnection(0).GetMyAdress();

		nodeA.SendPacketToEndpointWithMyAdress(Packet("puls 72"), addressB, flexyNet_CONST.TYPE_HEARTRATE);
		// TestApplication records "source port data", so 72, 73 and 71 are the ports the receiver
		// sees for heart rate, temperature and breathing.
		assertEquals(addressA + " 72 puls 72", applicationB.packets.poll(5, TimeUnit.SECONDS));

		nodeA.SendPacketBroadcast(Packet("svima"), flexyNet_CONST.TYPE_TEMPERATURE);
		assertEquals(addressA + " 73 svima", applicationB.packets.poll(5, TimeUnit.SECONDS));

		// This packet goes out before B subscribes and must not reach B, because otherwise the
		// poll below would return it first; the sleeps give the server time to handle each step.
		nodeA.SendPacketToCentralServerWithMyAdress(Packet("prije pretplate"), flexyNet_CONST.TYPE_BREATHING);
		Thread.sleep(500);
		assertTrue(nodeB.SetMyConstantSubscription(addressA));
		Thread.sleep(500);
		nodeA.SendPacketToCentralServerWithMyAdress(Packet("disanje 16"), flexyNet_CONST.TYPE_BREATHING);
		assertEquals(addressA + " 71 disanje 16", applicationB.packets.poll(5, TimeUnit.SECONDS));
		// A's own central-server traffic is not delivered back to A.
		assertTrue(applicationA.packets.isEmpty());
		nodeA.Close();
		nodeB.Close();
	}

	/** A routing with three connections and no sockets; this node has address 5. */
	@Test
	public void routePacketNodeKeepsForwardsLearnedAndFloodsUnknown() throws Exception
	{
		flexyNETRouting routing = new flexyNETRouting(3, 4096, 16, 5, "cvor", "kljuc".getBytes(), (byte) 3, new TestApplication(), false);
		flexyNetPacket fromNode9 = Packet("za mene");
		fromNode9.DestinationAdrWidth = 2;
		fromNode9.DestinationAdr = 5;
		fromNode9.SourceAdrWidth = 2;
		fromNode9.SourceAdr = 9;
		// The same object is returned for local delivery, and the packet's arrival on connection 2
		// from source 9 places address 9 behind connection 2.
		assertSame(fromNode9, routing.RoutePacket_Node(fromNode9, 2));

		flexyNetPacket toNode9 = Packet("za devetku");
		toNode9.DestinationAdrWidth = 2;
		toNode9.DestinationAdr = 9;
		// Null means the packet was forwarded, and only connection 2, where address 9 was learned,
		// got the bytes; clearing it lets the next case start empty.
		assertNull(routing.RoutePacket_Node(toNode9, 0));
		assertEquals(0, routing.flexyNETConnection[0].TxFifo.DataStored());
		assertEquals(0, routing.flexyNETConnection[1].TxFifo.DataStored());
		assertTrue(routing.flexyNETConnection[2].TxFifo.DataStored() > 0);
		routing.flexyNETConnection[2].TxFifo.ClearALL();

		flexyNetPacket toUnknown = Packet("nepoznatom");
		toUnknown.DestinationAdrWidth = 2;
		toUnknown.DestinationAdr = 77;
		// Unknown address 77, arriving on connection 1, goes out on every other connection but not
		// back on 1.
		assertNull(routing.RoutePacket_Node(toUnknown, 1));
		assertTrue(routing.flexyNETConnection[0].TxFifo.DataStored() > 0);
		assertEquals(0, routing.flexyNETConnection[1].TxFifo.DataStored());
		assertTrue(routing.flexyNETConnection[2].TxFifo.DataStored() > 0);
		routing.StopPacketDecode();
	}

	/** A neighbour's packet without a source address is learned under the neighbour's address. */
	@Test
	public void neighbourWithoutSourceAddressIsLearnedByItsAddress() throws Exception
	{
		flexyNETRouting routing = new flexyNETRouting(3, 4096, 16, 5, "cvor", "kljuc".getBytes(), (byte) 3, new TestApplication(), false);
		// The packet carries no source fields, so it is learned under the neighbour's address 12
		// on connection 1, and the packet to 12 then goes only there.
		routing.flexyNETConnection[1].ConnectedWithAdress = 12;
		flexyNetPacket fromNeighbour = Packet("susjed");
		fromNeighbour.DestinationAdrWidth = 2;
		fromNeighbour.DestinationAdr = 5;
		routing.RoutePacket_Node(fromNeighbour, 1);

		flexyNetPacket toNeighbour = Packet("susjedu");
		toNeighbour.DestinationAdrWidth = 2;
		toNeighbour.DestinationAdr = 12;
		routing.RoutePacket_Node(toNeighbour, 0);
		assertTrue(routing.flexyNETConnection[1].TxFifo.DataStored() > 0);
		assertEquals(0, routing.flexyNETConnection[2].TxFifo.DataStored());
		routing.StopPacketDecode();
	}
}
