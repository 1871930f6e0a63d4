/*
 * Gives an application one entry point to a flexyNET network: it builds a routing object, whose
 * two connections and stream manager it caches, and a TCP client bound to that routing. Login asks
 * OZIMS_Register for network data, and the TCP connect happens in OZIMSRegisterCallback once the
 * reply has updated every connection's address, name and credentials. LoginToNetwork then polls
 * connection 0 until it is fully authenticated or 30 s pass. All packet and stream sends go
 * through connection 0. Blocking stream sends park the caller on a semaphore that
 * StreamCalbackAction releases, and the result is handed back in one shared object.
 */
package hr.fer.biomed.flexyNET;

import hr.fer.biomed.services.flexyNetTcpClient;
import hr.fer.biomed.util.Converter;
import hr.fer.biomed.util.OZIMS_Register;
import hr.fer.biomed.util.OZIMS_RegisterCallbackInterface;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * The class acts as its own callback target: OZIMS_Register replies come back through
 * OZIMSRegisterCallback, and blocking stream sends finish through StreamCalbackAction.
 */
public class flexyNETLibrary implements OZIMS_RegisterCallbackInterface, CallbackActionInterface
{
	private ApplicationActionInterface userApplicationAction;
	//required by flexyNETLibrary
	private static final int MAX_FLEXY_NET_CONNECTION = 2;
	/**
	 * Shared with flexyNETRouting and stays null until a connect or login call has built the
	 * routing.
	 */
	flexyNet[] flexyNETConnection;
	private flexyNetTcpClient flexyNET_TCPCLient;
	flexyNETRouting flexyNETRoute;
	GenericStreamManager streamManager;
	/**
	 * Starts with zero permits, so acquire in SendWithFreeStreamBlocking blocks until
	 * StreamCalbackAction releases one.
	 */
	Semaphore _streamBlockingSemaphore = new Semaphore(0);
	/**
	 * One result object is reused by every blocking send, and each stream callback overwrites it.
	 */
	StreamBlockingSendResult sendResult = new StreamBlockingSendResult();
	OZIMS_Register register;
	/**
	 * Set by GetUserData and cleared after the "Get Registration" reply is passed on, so each
	 * request delivers exactly one reply.
	 */
	OZIMS_RegisterCallbackInterface getUserDataCallback;

	public LoginData  loginData;
	
	// required data 
	//1) my node data
	private String KEY1 = "key1-placeholder";
	private int NODE_APPLICATION_ADRESS;
	private String NODE_APPLICATION_NAME;
	private byte NODE_APPLICATION_TYPE = flexyNet_CONST.NODE_TYPE_OF_PC_USER;
	
	private static final int flexyNET_BUFFER_WIDTH=819200;



	/**
	 * Only the action interface is kept here; the routing and TCP client are created later by a
	 * connect or login call.
	 */
	public flexyNETLibrary(int MyTypeOfUser, ApplicationActionInterface _myApplicationAction)
	{
		userApplicationAction =_myApplicationAction;
	}
	
	//connect to network with specified parameters. (no login check)
	public void ConnectToNetwork(String serverAddress, int serverPort, int MyAddress, String MyName, String Key1Credentials)
	{
		// These fields are stored first because the routing constructor below reads them.
		KEY1 = Key1Credentials;
		NODE_APPLICATION_ADRESS = MyAddress;
		NODE_APPLICATION_NAME = MyName;
		
		//create new routing class (creates also n * flexyNET connection ...)
 	 	flexyNETRoute = new flexyNETRouting(MAX_FLEXY_NET_CONNECTION,flexyNET_BUFFER_WIDTH,16,
													NODE_APPLICATION_ADRESS,
													NODE_APPLICATION_NAME,
													KEY1.getBytes(),
													NODE_APPLICATION_TYPE,
													userApplicationAction,
													true);	//this satart Thread (auto run)

		// Created after the routing because the client takes the routing as its argument.
		flexyNET_TCPCLient = new flexyNetTcpClient(flexyNETRoute);		
		
		// Cached so the send and stream methods reach the connections and the stream manager
		// without going through the routing.
		flexyNETConnection = flexyNETRoute.flexyNETConnection;
		streamManager = flexyNETRoute.genericStreamManager;
		
		//connect to main server
		flexyNET_TCPCLient.Connect(serverAddress, serverPort);
	}
	
	//connect to network with autorisation
	public void ConnectToNetwork(String serverAddress, int serverPort, String UserName, String Password)
	{
		// An existing loginData object is reused and only its connection fields are overwritten.
		if (loginData == null)
			loginData = new LoginData();
		loginData.serverAddress = serverAddress;
		loginData.serverPort = serverPort;
		loginData.userName = UserName;
		loginData.password = Password;
		// The routing is built from whatever address, name and key the fields hold at this point;
		// the register reply replaces them later.
		CreateRoutingAndClient();
		OZIMS_Register register = new OZIMS_Register(serverAddress);
		// This call does not connect; the TCP connect happens in OZIMSRegisterCallback when the
		// network data arrives.
		register.GetNetworkAddress(this, UserName,Password);
	}
	
	@Override
	public void OZIMSRegisterCallback(String Result, Object[] data)//Callback from OZIMS_Register
	{
		// The server's address and key replace the values the routing was built with. The TCP
		// connect comes only afterwards, so the connections already carry the new credentials when
		// the link opens. A reply that comes after LoginToNetwork timed out and cleared loginData is
		// dropped.
		if (Result.equals("Get Network Data"))
		{
			if (loginData == null)
				return;
			loginData.UpdateFromGetNetworkDataResponse(data); 
			System.out.println("flexyNETLibrary.OZIMSRegisterCallback received networkAddres: "+String.valueOf(loginData.NetworkAddress));
			
			//update connection variables
			KEY1 = loginData.KEY1;		
			NODE_APPLICATION_ADRESS = loginData.NetworkAddress;
			NODE_APPLICATION_NAME = loginData.userName;
			flexyNETRoute.UpdateConnectionDataToAllConnections(loginData);
			flexyNET_TCPCLient.Connect(loginData.serverAddress, loginData.serverPort);
			register = null;
		} else
		{ 
			if(Result.equals("Get Registration"))
			{
				// Assumes GetUserData has set getUserDataCallback before this reply arrives.
				getUserDataCallback.OZIMSRegisterCallback(Result, data);
				getUserDataCallback = null;
				register = null;
			}else  
				{System.out.println("flexyNETLibrary.OZIMSRegisterCallback \""+Result + "\""); register = null;}
		}

	}

	/**
	 * Each part is created only when it is still null, so repeated logins reuse the same routing,
	 * decoder thread and TCP client.
	 */
	private void CreateRoutingAndClient()
	{
		if(flexyNETRoute==null)
			flexyNETRoute = new flexyNETRouting(MAX_FLEXY_NET_CONNECTION,flexyNET_BUFFER_WIDTH,16,
				NODE_APPLICATION_ADRESS,
				NODE_APPLICATION_NAME,
				KEY1.getBytes(),
				NODE_APPLICATION_TYPE,
				userApplicationAction,
				true);	
		
		if(flexyNET_TCPCLient == null)
			flexyNET_TCPCLient = new flexyNetTcpClient(flexyNETRoute);		
		
		flexyNETConnection = flexyNETRoute.flexyNETConnection;
		streamManager = flexyNETRoute.genericStreamManager;
	}

	//connect to network with autorisation, blocking till connected or faild connect
	public boolean LoginToNetwork(String serverAddress, int serverPort, String UserName, String Password)
	{
		if (loginData == null)
			loginData = new LoginData();
		loginData.serverAddress = serverAddress;
		loginData.serverPort = serverPort;
		loginData.userName = UserName;
		loginData.password = Password;
		
		// Reset so a previous login's key and address are not used before the new reply arrives.
		loginData.KEY1 = "";
		loginData.NetworkAddress = -1;
		
		CreateRoutingAndClient();
		register = new OZIMS_Register(serverAddress);
		System.out.println("GetUserData: username >"+UserName+"<");
		register.GetNetworkAddress(this, UserName,Password);//callback->OZIMSRegisterCallback
		
		// Polls every 10 ms for at most 30 000 ms; for example, authentication after 2 s returns
		// true after about 200 polls.
		long startTime = System.currentTimeMillis();
		long elapsedTime;
		do
		{
			if(IsConnectionBidirectionalFullAutenticated()) // Connected & authorized
			{
				System.out.println("flexyNETLibrary.LoginToNetwork: Connected & Authorized");
				return true;
			}
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e3)
			{
				// An interrupt only prints a stack trace, and polling goes on until the deadline.
				e3.printStackTrace();
			}	
			
			elapsedTime = System.currentTimeMillis()-startTime;
		} 
		while(elapsedTime<=1000*30); //test if maximum time passed
		
				
		try
		{
			// On timeout the TCP link is dropped so a half-finished login does not stay connected.
			flexyNET_TCPCLient.Disconnect();
		} catch (IOException e2)
		{
			e2.printStackTrace();
		}
		loginData = null;
		System.out.println("flexyNETLibrary.LoginToNetwork: Connection/Authorization timeout");
		return false;
		
	}
	
	public void DisconnectFormNetwork() throws IOException
	{
		flexyNET_TCPCLient.Disconnect();
	}
	
	public void Close() throws IOException
	{
		flexyNET_TCPCLient.Close();
		flexyNETRoute.StopPacketDecode();
		streamManager.Close();
	}


	/**
	 * Returns -1 before any connect or login call has created the client, otherwise the client's
	 * own status value.
	 */
	public int serverConnectionStatus()
	{
		if(flexyNET_TCPCLient == null)
			return -1;

		return flexyNET_TCPCLient.connectionStatus;
	}

	/**
	 * Only connection 0 is used for sending, here and in the two methods below.
	 */
	public void SendPacketToEndpointWithMyAdress(flexyNetPacket Packet, int Address, byte Port) throws Exception
	{
		flexyNETConnection[0].SendPacketToEndpointWithMyAdress(Packet, Address,Port);
	}

	public void SendPacketBroadcast(flexyNetPacket Packet, byte Port) throws Exception
	{
		flexyNETConnection[0].SendPacketBroadcast(Packet, Port);
	}
	
	public void SendPacketToCentralServerWithMyAdress(flexyNetPacket Packet, byte Port) throws Exception
	{
		flexyNETConnection[0].SendPacketToCentralServerWithMyAdress(Packet, Port);
	}

	/**
	 * connectionNumber indexes the cached array, which has MAX_FLEXY_NET_CONNECTION entries, so
	 * valid values are 0 and 1.
	 */
	public int StreamProcessIncomingPacket(flexyNetPacket packet, int connectionNumber) throws Exception
	{
		return streamManager.ProcessIncomingPacket(packet, flexyNETConnection[connectionNumber]);
	}

	public int GetNumberOfStreams()
	{
		return streamManager.GetNumberOfStreams();
	}
	
	public GenericStream ReadDoneStreamWithOrderNumber(int x,GenericStream returnStreamClass, boolean readReceiveDone, boolean readSendDone, boolean IfReceiveDoneWaitForReply, boolean IfReceiveDoneSetFreeState, boolean IfSendDoneSetFreeState)
	{
		return streamManager.ReadDoneStreamWithOrderNumber(x,returnStreamClass, readReceiveDone, readSendDone,IfReceiveDoneWaitForReply,IfReceiveDoneSetFreeState,IfSendDoneSetFreeState);
	}

	public boolean GetClientStatus()
	{
		if(flexyNET_TCPCLient != null)
		{
			return flexyNET_TCPCLient.isConnected();
		}
		else
			return false;
	}

	/**
	 * Only connection 0 is checked; it is false before any connect or login call.
	 */
	public boolean IsConnectionBidirectionalFullAutenticated()
	{
		if(flexyNETConnection != null)
			if(flexyNETConnection[0] != null )
				return flexyNETConnection[0].Security.IsConnectionBidirectionalFullAutenticated();
			else
				return false;
		else
			return false;
	}


	public int SendStreamWithCallbackAndWaitForReply(CallbackActionInterface callbackMethod, int EndpointAdress,byte EndpointPort, int type,
			String name, byte[] Data) throws Throwable
	{
		// Returns STREAM_MANAGER_NULL when there is no stream manager yet, i.e. before any connect
		// or login call.
		if(streamManager == null)
			return GenericStreamManager.STREAM_MANAGER_NULL; 
		// The int result comes straight from the stream manager, and the outcome is later reported
		// through callbackMethod.
		return streamManager.SendWithFreeStreamWithCallback(callbackMethod, flexyNETConnection[0], EndpointAdress, Converter.byteToInt(EndpointPort), type,name, Data, false, true,true);
	}
	
	/**
	 * The result is preset to UnspecifiedError, so a missing stream manager, or a send that throws
	 * before any callback, returns that value.
	 */
	public StreamBlockingSendResult SendWithFreeStreamBlocking(String message,int EndpointAdress,byte EndpointPort, int type, String name, byte[] Data, boolean WaitForReplyStream)
	{
		sendResult.callbackArgument = CallbackArgument.UnspecifiedError;
		if(streamManager == null)
			return sendResult; 
		
		try
		{
			// WaitForReplyStream is passed negated as the first flag and unchanged as the last
			// two, so this method acts as its own stream callback in both modes.
			streamManager.SendWithFreeStreamWithCallback(this, flexyNETConnection[0], EndpointAdress, Converter.byteToInt(EndpointPort), type,name, Data, !WaitForReplyStream, WaitForReplyStream,WaitForReplyStream);
			// The caller blocks here until StreamCalbackAction fills sendResult and releases a
			// permit.
			_streamBlockingSemaphore.acquire();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return sendResult;
	}

	//wait for stream send to be complete, or send error...
	@Override
	public boolean StreamCalbackAction(GenericStream stream, int connectionNumber, CallbackArgument callbackArgument)
	{
		// Each callback stores its outcome and releases one permit; it returns true only for
		// CommunicationTimeout or CommunicationError.
		sendResult.callbackArgument = callbackArgument;
		sendResult.stream = stream;
		sendResult.connectionNumber = connectionNumber;
		_streamBlockingSemaphore.release();

		if(callbackArgument == CallbackArgument.CommunicationTimeout || callbackArgument == CallbackArgument.CommunicationError)
			return true;
		else 
			return false;

	}

	/**
	 * Returns false when no login data is stored or the stored server address is empty; otherwise
	 * the data arrives later as a "Get Registration" reply.
	 */
	public boolean GetUserData(OZIMS_RegisterCallbackInterface getDataCallback)
	{
		if(loginData == null)
			return false;
		
		if("".equals(loginData.serverAddress))
			return false;

		System.out.println("GetUserData: username >"+loginData.userName+"<");
		register = new OZIMS_Register(loginData.serverAddress);
		
		getUserDataCallback = getDataCallback;
		
		register.GetUserData(this, loginData.userName, loginData.password);
				
		return true;
	}
	
	/**
	 * Returns false unless connection 0 exists and the TCP client is connected; otherwise it sends
	 * a subscription request from SourceAdress to this node's own address, marked for removal when
	 * the connection ends.
	 */
	public boolean SetMyConstantSubscription(int SourceAdress) throws Exception{

		if (flexyNETConnection == null || flexyNETConnection[0] == null) 
			return false;	
		if (!flexyNET_TCPCLient.isConnected())
			return false;
		
		flexyNET_Aplication_Wrapper appWraper = new flexyNET_Aplication_Wrapper();
	
		appWraper.SendSubscriptionPacket(flexyNETRoute.flexyNETConnection[0],
   				 SourceAdress,
   				 flexyNETRoute.GetMyAdress(),
   				 flexyNet_CONST.SUBSCRIPTION_REQUEST,
   				 -1, 
   				 flexyNet_CONST.SUBSCRIPTION_REMOVE_UNTIL_END_CONNECTION,
   				 (byte)0);
		return true;
	}

	//get connection by number, null if the number is out of range
	public flexyNet GetConnection(int ConnectionNumber)
	{
		// Any number at or above the array length gives null.
		if(ConnectionNumber>=flexyNETRoute.flexyNETConnection.length)
			return null;
		return flexyNETRoute.flexyNETConnection[ConnectionNumber];
	}

	public void ResetPortsNumberListForRoutingToStreamManager() {
		flexyNETRoute.ResetPortsNumberListForRoutingToStreamManager();
	}

	public void AddPortNumberOnListForRoutingToStreamManager(byte PortNumber) {
		// The byte is converted to an int so it matches the Tip_Port values that the routing's
		// decoder thread looks up in this list.
		flexyNETRoute.AddPortNumberOnListForRoutingToStreamManager(Converter.byteToInt(PortNumber));

	}
}
