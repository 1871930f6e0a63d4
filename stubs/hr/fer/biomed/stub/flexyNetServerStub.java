/*
 * Stand-in for the flexyNET central server and its registration service, which cannot be had
 * here. The protocol part is a small working replacement built on the library's own classes:
 * framing (flexyNet), node details (flexyNET_Aplication_Wrapper, port 9), the KEY1 challenge
 * (flexyNETSecurity, port 8), streams (GenericStreamManager) and pSQL data. The registration
 * service and the database behind the server are plain stand-ins: registrations live in memory,
 * and a database request is answered with the rows it carried. Listens on loopback only.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args=3000   (network port 3000, registration 3050)
 */
package hr.fer.biomed.stub;

import hr.fer.biomed.flexyNET.AccessTypeConst;
import hr.fer.biomed.flexyNET.ApplicationActionInterface;
import hr.fer.biomed.flexyNET.GenericStream;
import hr.fer.biomed.flexyNET.GenericStreamManager;
import hr.fer.biomed.flexyNET.flexyNETRouting;
import hr.fer.biomed.flexyNET.flexyNET_Aplication_Wrapper;
import hr.fer.biomed.flexyNET.flexyNet;
import hr.fer.biomed.flexyNET.flexyNetPacket;
import hr.fer.biomed.flexyNET.flexyNet_CONST;
import hr.fer.biomed.flexyNET.pSQLStruturedDataClass;
import hr.fer.biomed.util.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class flexyNetServerStub implements ApplicationActionInterface
{
	public static final int REGISTRATION_PORT = 3050; // fixed in OZIMS_Register
	public static final int FIRST_NETWORK_ADDRESS = 1000;
	static final int MAX_CONNECTIONS = 16;
	static final int BUFFER_WIDTH = 819200;
	static final int KEEP_ALIVE_PERIOD = 1000; // ms

	/** One accepted socket. Sends are serialised, so the decode loop and stream timers may share it. */
	static class Link extends flexyNet
	{
		final Socket socket;
		final int slot; // index in route.flexyNETConnection, -1 on the registration port
		final GenericStreamManager registrationStreams;
		long lastSent = System.currentTimeMillis();

		Link(Socket socket, int slot, int address, GenericStreamManager registrationStreams)
		{
			super(BUFFER_WIDTH, address, "flexyNET server stub", flexyNet_CONST.NODE_TYPE_OF_SERVER);
			this.socket = socket;
			this.slot = slot;
			this.registrationStreams = registrationStreams;
		}

		@Override
		public synchronized boolean SendPacket(flexyNetPacket Packet) throws Exception
		{
			return super.SendPacket(Packet);
		}

		/** Registration links have address 0: send_pSQL sends to address 0 and expects replies from it. */
		@Override
		public boolean SendPacketToEndpointWithMyAdress(flexyNetPacket Packet, int EndpointAdress, int EndpointPort) throws Exception
		{
			if (myAdress != 0)
				return super.SendPacketToEndpointWithMyAdress(Packet, EndpointAdress, EndpointPort);
			Packet.DestinationAdrWidth = flexyNet_CONST.NETWORK_ADRESS_WIDTH;
			Packet.SourceAdrWidth = 0;
			Packet.DestinationAdr = EndpointAdress;
			Packet.Tip_Port = (byte) EndpointPort;
			Packet.ToCentral = false;
			return SendPacket(Packet);
		}
	}

	final flexyNETRouting route; // holds the network links, for flexyNETSecurity, and the database stream manager
	final flexyNET_Aplication_Wrapper wrapper = new flexyNET_Aplication_Wrapper();
	final CopyOnWriteArrayList<Link> links = new CopyOnWriteArrayList<Link>();
	final ArrayList<Object[]> registrations = new ArrayList<Object[]>(); // "Add Registration" rows; index + 1000 is the address
	final HashMap<Integer, Set<Integer>> subscribers = new HashMap<Integer, Set<Integer>>(); // source address -> subscriber addresses

	public flexyNetServerStub(int networkPort, int registrationPort) throws IOException
	{
		route = new flexyNETRouting(MAX_CONNECTIONS, 16, 16, flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER,
				"flexyNET server stub", null, flexyNet_CONST.NODE_TYPE_OF_SERVER, this, false);
		Arrays.fill(route.flexyNETConnection, null); // a Link takes a slot when its socket is accepted
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ServerSocket networkSocket = new ServerSocket(networkPort, 50, loopback);
		ServerSocket registrationSocket = new ServerSocket(registrationPort, 50, loopback);
		Start("stub network accept", () -> Accept(networkSocket, false));
		Start("stub registration accept", () -> Accept(registrationSocket, true));
		Start("stub decode", this::DecodeLoop);
		Start("stub send", this::SendLoop);
	}

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args[0]);
		new flexyNetServerStub(port, REGISTRATION_PORT);
		System.out.println("flexyNET server stub: network port " + port + ", registration port " + REGISTRATION_PORT + " on 127.0.0.1");
	}

	static void Start(String name, Runnable body)
	{
		Thread thread = new Thread(body, name);
		thread.setDaemon(true);
		thread.start();
	}

	void Accept(ServerSocket server, boolean registration)
	{
		while (true)
		{
			try
			{
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				Link link;
				if (registration)
				{
					// every send_pSQL client has address 100, and streams are keyed by address and port
					link = new Link(socket, -1, 0, new GenericStreamManager(1, 7000, 5000, 10000, this));
				}
				else
				{
					synchronized (route)
					{
						int slot = Arrays.asList(route.flexyNETConnection).indexOf(null);
						if (slot < 0)
						{
							socket.close();
							continue;
						}
						link = new Link(socket, slot, flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER, null);
						route.flexyNETConnection[slot] = link;
					}
					wrapper.SendNodeDetailsToNeighbor(link);
				}
				links.add(link);
				final Link reader = link;
				Start("stub read", () -> Read(reader));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	void Read(Link link)
	{
		byte[] buffer = new byte[4096];
		try
		{
			InputStream in = link.socket.getInputStream();
			int count;
			while ((count = in.read(buffer)) > 0)
				link.RxFifo.WriteToFIFO(buffer, 0, count);
		} catch (IOException e)
		{
			// the link ended
		}
		CloseLink(link);
	}

	void SendLoop()
	{
		byte[] buffer = new byte[10 * 1024];
		while (true)
		{
			for (Link link : links)
			{
				try
				{
					OutputStream out = link.socket.getOutputStream();
					int count = Math.min(link.TxFifo.DataStored(), buffer.length);
					long now = System.currentTimeMillis();
					if (count > 0)
					{
						link.TxFifo.ReadFromFIFO(buffer, 0, count);
						out.write(buffer, 0, count);
						link.lastSent = now;
					} else if (now - link.lastSent > KEEP_ALIVE_PERIOD)
					{
						out.write(0); // keep-alive, skipped by the decoder
						link.lastSent = now;
					}
				} catch (IOException e)
				{
					CloseLink(link);
				}
			}
			Sleep(5);
		}
	}

	void CloseLink(Link link)
	{
		if (!links.remove(link))
			return;
		try
		{
			link.socket.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (link.registrationStreams != null)
			link.registrationStreams.Close();
		else
		{
			synchronized (subscribers)
			{
				for (Set<Integer> set : subscribers.values())
					set.remove(link.ConnectedWithAdress);
			}
			synchronized (route)
			{
				route.flexyNETConnection[link.slot] = null;
			}
		}
	}

	void DecodeLoop()
	{
		while (true)
		{
			boolean decoded = false;
			for (Link link : links)
			{
				if (!link.IsDataAvailabile() || link.DecodePacket() != flexyNet.DECODE_SUCESS)
					continue;
				decoded = true;
				flexyNetPacket packet = link.ReadDecodedPacket();
				try
				{
					if (link.registrationStreams == null)
						ProcessNetworkPacket(packet, link);
					else if (packet.Tip_Port == flexyNet_CONST.TYPE_REGISTRATION_STREAM)
						link.registrationStreams.ProcessIncomingPacket(packet, link);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (!decoded)
				Sleep(5);
		}
	}

	void ProcessNetworkPacket(flexyNetPacket packet, Link link) throws Exception
	{
		if (packet.Tip_Port == flexyNet_CONST.TYPE_NODE_SEND_DETAILS)
		{
			wrapper.ProcessNodeDetailsFromNeighbor(packet, link);
			Object[] registration = GetRegistration(link.ConnectedWithAdress);
			if (registration != null)
			{
				link.Security.Credentials.address = link.ConnectedWithAdress;
				link.Security.Credentials.KEY1 = ((String) registration[11]).getBytes();
				link.Security.SendInitialAuthorizationKEY1PacketToNeighbor(link, link.Security.Credentials);
			}
			return;
		}
		if (packet.Tip_Port == flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION)
		{
			if (link.Security.Credentials.KEY1 != null)
				link.Security.ProcessSecurityPacketServer(packet, route, link.slot, link.Security.Credentials);
			return;
		}
		if (!link.Security.IsConnectionBidirectionalFullAutenticated())
			return;

		if (packet.DestinationAdrWidth > 0 && packet.DestinationAdr == flexyNet_CONST.NODE_ADDRESS_CENTRAL_ROUTER)
		{
			if (packet.Tip_Port == flexyNet_CONST.TYPE_DB_STREAM)
				route.genericStreamManager.ProcessIncomingPacket(packet, link);
		} else if (packet.ToCentral)
		{
			if (packet.Tip_Port == flexyNet_CONST.TYPE_REQUEST_SUBSCRIPTION)
				Subscribe(packet);
			else
				ForwardToSubscribers(packet);
		} else if (packet.DestinationAdrWidth == 0)
		{
			for (Link other : links)
				if (other != link && other.registrationStreams == null && other.Security.IsConnectionBidirectionalFullAutenticated())
					other.SendPacket(packet);
		} else
		{
			Link destination = GetNodeLink(packet.DestinationAdr);
			if (destination != null)
				destination.SendPacket(packet);
		}
	}

	Link GetNodeLink(int address)
	{
		for (Link link : links)
			if (link.registrationStreams == null && link.ConnectedWithAdress == address
					&& link.Security.IsConnectionBidirectionalFullAutenticated())
				return link;
		return null;
	}

	/** Data as flexyNET_Aplication_Wrapper.SendSubscriptionPacket writes it: request, source, subscriber, ... */
	void Subscribe(flexyNetPacket packet)
	{
		int source = Converter.byteArrToInteger(packet.Data, 1, 3);
		int subscriber = Converter.byteArrToInteger(packet.Data, 4, 3);
		synchronized (subscribers)
		{
			if (!subscribers.containsKey(source))
				subscribers.put(source, new HashSet<Integer>());
			if (packet.Data[0] == flexyNet_CONST.SUBSCRIPTION_REQUEST)
				subscribers.get(source).add(subscriber);
			else if (packet.Data[0] == flexyNet_CONST.SUBSCRIPTION_DELETE)
				subscribers.get(source).remove(subscriber);
		}
	}

	void ForwardToSubscribers(flexyNetPacket packet) throws Exception
	{
		Set<Integer> set;
		synchronized (subscribers)
		{
			set = subscribers.containsKey(packet.SourceAdr) ? new HashSet<Integer>(subscribers.get(packet.SourceAdr)) : new HashSet<Integer>();
		}
		for (int subscriber : set)
		{
			Link destination = GetNodeLink(subscriber);
			if (destination == null)
				continue;
			packet.ToCentral = false;
			packet.DestinationAdrWidth = flexyNet_CONST.NETWORK_ADRESS_WIDTH;
			packet.DestinationAdr = subscriber;
			destination.SendPacket(packet);
		}
	}

	Object[] GetRegistration(int address)
	{
		synchronized (registrations)
		{
			int index = address - FIRST_NETWORK_ADDRESS;
			return index >= 0 && index < registrations.size() ? registrations.get(index) : null;
		}
	}

	/** Answers database requests (type 2) and registration requests (type 4) with type + 1. */
	@Override
	public boolean ApplicationStreamAction(GenericStream stream, int Stream)
	{
		if (stream.type != GenericStreamManager.STREAM_TYPE_DB_REQUEST && stream.type != GenericStreamManager.STREAM_TYPE_REGISTRATION_REQUEST)
			return true;
		try
		{
			byte[] request = stream.GetStreamData();
			byte[] reply = stream.type == GenericStreamManager.STREAM_TYPE_DB_REQUEST ? request : Register(stream.name, request);
			stream.WaitForReplyStream();
			stream.ReplyOnReceivedStream(stream.type + 1, stream.name, reply, false, false);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/** Columns of OZIMS_Register's "Add Registration": 3 user name, 4 password, 11 KEY1. */
	byte[] Register(String name, byte[] requestData) throws Exception
	{
		pSQLStruturedDataClass request = new pSQLStruturedDataClass(name, 1, 1, null);
		request.DecodeDataFromByteArray(requestData);
		Object[] row = request.rowNumber > 0 ? request.data[0] : new Object[0];
		Object[] reply = null;
		synchronized (registrations)
		{
			if ("Add Registration".equals(name) && row.length == 12)
			{
				registrations.add(row);
				reply = NetworkData(registrations.size() - 1);
			}
			for (int x = 0; reply == null && x < registrations.size(); x++)
			{
				Object[] registration = registrations.get(x);
				if ("Get Network Data".equals(name) && row.length == 2 && registration[3].equals(row[0]) && registration[4].equals(row[1]))
					reply = NetworkData(x);
				if ("Get Registration".equals(name) && row.length == 4 && registration[3].equals(row[2]) && registration[4].equals(row[3]))
					reply = registration;
			}
		}
		if (reply == null) // no match: the request's header with no row
			return Arrays.copyOf(requestData, 3 + request.identification.length() + request.columnNumber);
		pSQLStruturedDataClass answer = new pSQLStruturedDataClass(name, reply.length, 1, null);
		answer.AddRowData(0, reply, reply.length);
		return answer.AddDataToByteArray(0, 0);
	}

	/** The row LoginData.UpdateFromGetNetworkDataResponse reads: user, address, KEY1, id, status. */
	Object[] NetworkData(int index)
	{
		Object[] registration = registrations.get(index);
		return new Object[] { registration[3], FIRST_NETWORK_ADDRESS + index, registration[11], index + 1,
				AccessTypeConst.ACCESS_TYPE_FULL_ACCESS };
	}

	static void Sleep(int milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void ApplicationPacketAction(flexyNetPacket Packet, int Stream)
	{
	}

	@Override
	public void ApplicationNotificationAction(int Stream, String Message)
	{
	}

	@Override
	public void processPacketDecodeError()
	{
	}
}
