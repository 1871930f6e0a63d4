package hr.fer.biomed.flexyNET;

import java.util.ArrayList;

/**
 * Owns the connections, the stream manager and the decode thread. RoutePacket_Node decides whether
 * a packet stays local or is forwarded.
 */
public class flexyNETRouting
{
	/**
	 * Read only when a constructor builds the stream manager, so a change affects only routings
	 * built afterwards.
	 */
	public static int STREAM_MANAGER_MAX_STREAM_CLIENT = 3; //number of stream clients in the stream manager
	public flexyNet[] flexyNETConnection; // table of flexnet objects
	flexyNET_Aplication_Wrapper appWraper = new flexyNET_Aplication_Wrapper();
	public GenericStreamManager genericStreamManager; // stream manager
	ApplicationActionInterface applicationActionDelegate;//used by UserApplication to notify incoiming packets and stream data

	//all parameters
	public byte myNodeType = flexyNet_CONST.NODE_TYPE_OF_PC_USER;
	public boolean isThisPacketFormMe;
	public volatile boolean runDecodePacket;
	public int myAdress; //info about self
	public int myDistanceFromServer; // distance from server
	public int connectionNumberToServer; // connection to Main server 

	//routing perameters
	public int[] lookUp_NodeAdress;
	public int[] lookUp_cameFromConnection;
	int lookUpTableWidth;
	int lookUpInputPointer;

	//info about myself
	ServerNodeSecurityCredentials myCredentials;

	public flexyNETRouting(int NumberOfConnections,int BufferWidth,int Look_UpTableWidth,
			               int MyAddress,String MyName,byte[]KEY1,byte MyNodeType,
			               ApplicationActionInterface ApplicationActionDelegate,
			               boolean StartPacketDecode)
	{
		//create list of connections
		applicationActionDelegate = ApplicationActionDelegate;

		lookUpTableWidth = Look_UpTableWidth;
		lookUp_NodeAdress = new int[lookUpTableWidth];
		lookUp_cameFromConnection = new int[lookUpTableWidth];

		// The connections are built first because the address and credential updates below loop
		// over this array, and the decode thread reads it.
		flexyNETConnection = new flexyNet[NumberOfConnections];
		for (int x=0;x<flexyNETConnection.length;x++){
			flexyNETConnection[x] = new flexyNet(BufferWidth,
					 MyAddress,
           MyName,
           MyNodeType);
		}

		//stream manager
		genericStreamManager = new GenericStreamManager(STREAM_MANAGER_MAX_STREAM_CLIENT, 7000, 5000, 10000, ApplicationActionDelegate);

		// set connection to server to last one - connectionNumberToServer
		connectionNumberToServer = flexyNETConnection.length -1;

		//set my adress to all connections
		UpdateAdressToAllConnections(MyAddress);

    	myDistanceFromServer = -1;

		myCredentials = new ServerNodeSecurityCredentials();
		myCredentials.address = MyAddress;
		myCredentials.KEY1 = KEY1;
		myCredentials.name = MyName;

		// Every connection gets the same credentials object, so a change to its fields shows on
		// all of them.
		UpdateCredentialsToAllConnections(myCredentials);

		// Started last so the thread sees fully built connections and the stream manager.
		if(StartPacketDecode) StartPacketDecode();
	}

	public void UpdateAdressToAllConnections(int MyAdress)
	{
		myAdress = MyAdress;
		for (int x = 0; x<flexyNETConnection.length; x++)
		if(flexyNETConnection[x] != null)
			flexyNETConnection[x].myAdress = MyAdress;
	}
	
	public void UpdateConnectionDataToAllConnections(LoginData loginData)
	{
		myAdress = loginData.NetworkAddress;
		for (int x = 0; x < flexyNETConnection.length; x++)
		{	
			if (flexyNETConnection[x] != null)
				flexyNETConnection[x].myAdress = loginData.NetworkAddress;	

			flexyNETConnection[x].myName = loginData.userName;
			flexyNETConnection[x].myNodeType = flexyNet_CONST.NODE_TYPE_JAVA_MOBILE;
			flexyNETConnection[x].Security.Credentials = new ServerNodeSecurityCredentials(loginData);

		}
	}

	//set the given credentials on all connections
	   public void UpdateCredentialsToAllConnections(ServerNodeSecurityCredentials MyCredentials)
	   {
		   myCredentials = MyCredentials;
		   for (int x = 0;x<flexyNETConnection.length;x++)
		   		if(flexyNETConnection[x] != null)
		   			flexyNETConnection[x].Security.Credentials = myCredentials;
	   }



  /**
   * Returns the packet when it is meant for this node, or null after forwarding it. The table is
   * refreshed first so the sender's direction is learned even for packets consumed here.
   */
  public flexyNetPacket RoutePacket_Node(flexyNetPacket Packet, int CameFromConnection) throws Exception
   {
    //  refresh routing table
	  LookUpRefresh(Packet, CameFromConnection);
      //  Packet for me ?? no network
		if (Packet.DestinationAdrWidth == 0 && !Packet.ToCentral) 
	      return Packet;//return reference to Packet for this application

		// test if I don't have address of senders.
		if(Packet.SourceAdrWidth == 0)
		{ // replace
			// Forwarded packets need a source address, so the neighbour on the incoming connection
			// is used as the source.
			Packet.SourceAdrWidth = flexyNet_CONST.NETWORK_ADRESS_WIDTH;
			Packet.SourceAdr = flexyNETConnection[CameFromConnection].ConnectedWithAdress;
		}

      //  Routing    
      //       Routing to central server
		if (Packet.ToCentral)
      {
    	  // Central traffic always takes the server connection, with no table lookup.
    	  flexyNETConnection[connectionNumberToServer].SendPacket(Packet);
    	  return null;
      }
      else
    		  
		{
			//  Packet addressed to me
    	     if (Packet.DestinationAdrWidth > 0 && Packet.DestinationAdr == myAdress)
			
				 return Packet;//return reference to Packet for this application
			
			 else
			//  Routing from table. Look-up table to detect "who has packet destination adress"
			{
				for (int x = 0; x < lookUpTableWidth ; x++) 
				{
					if (lookUp_cameFromConnection[x] != CameFromConnection)
						if (Packet.DestinationAdr == lookUp_NodeAdress[x]) // if in list do something
						{ 
		 					flexyNETConnection[lookUp_cameFromConnection[x]].SendPacket(Packet);
		 					return null;
		 				}
					
				}
				//  Routing: Flooding
				  // if not in lookup, flood across all links (except inputLinks).
				  	for (int x = 0; x < flexyNETConnection.length; x++)
					{ 
						// Floods to every other existing connection and never back to the one the
						// packet came from.
						if (x != CameFromConnection && flexyNETConnection[x] != null)
						{
							flexyNETConnection[x].SendPacket(Packet);
						}
					}

			}
 		}
		  return null;
   }
	    
    //Refresh LookUp Table for Routing.
    void LookUpRefresh(flexyNetPacket Packet, int Came_FromConnection)
    {
    	int tempAdress = Packet.SourceAdr;
 	   //create our own adress
  	   if (Packet.SourceAdrWidth == 0)
  	   {
  		   tempAdress = flexyNETConnection[Came_FromConnection].ConnectedWithAdress;
  	    }
 	 	  
    	for (int x = 0; x< lookUpTableWidth  ; x++) 
		{
      //Is i LookUp?.. just change came from connection
 		if ( lookUp_NodeAdress[x] == tempAdress)
 		{
 			// A known address only has its connection updated; no new slot is used.
 			lookUp_cameFromConnection[x] = Came_FromConnection;
 			return;
 		}	
 			
      }  

      //New in LookUp add... to LookUp table
      	lookUp_NodeAdress[lookUpInputPointer] = tempAdress;
      	lookUp_cameFromConnection[lookUpInputPointer] = Came_FromConnection;
            
      //Next input pointer
            lookUpInputPointer ++;
            // The table works as a ring: once full, the oldest slot is overwritten.
            if (lookUpInputPointer >= lookUpTableWidth) 
            	lookUpInputPointer = 0;
	  }

		/**
		 * Update address to all flexyNet connections
		 * 
		 * @param myAddress
		 */
		public void updateAddress(int myAddress) {
			myAdress = myAddress;
			for (flexyNet conn : flexyNETConnection)
				if (conn != null)
					conn.myAdress = myAddress;
		}

		public int GetMyAdress() {
			return myAdress;
		}

		ArrayList<Integer> listForRoutingToStreamManager = new ArrayList<Integer>(); // lista portnumbera koji ce se rutirati na streammanager

		private synchronized boolean isPacketForStreamManager(int Port) {
			// Port is boxed to Integer, so contains compares by value; duplicate entries do not
			// change the result.
			return listForRoutingToStreamManager.contains(Port);
		}

		public synchronized void AddPortNumberOnListForRoutingToStreamManager(int PortNumber) // dodavanje porta koji ce se rutirati na streammanager
		{
			listForRoutingToStreamManager.add(PortNumber);
		}

		public synchronized void ResetPortsNumberListForRoutingToStreamManager() // brisanje liste portova koji se rutiraju na streammanager
		{
			listForRoutingToStreamManager.clear();
		}

		public ArrayList<Integer> GetPortNumberListForRoutingToStreamManager() // lista portova koji se rutiraju na streammanager
		{
			// Returns the live list, not a copy, so changes take effect in routing at once.
			return listForRoutingToStreamManager;
		}

		public void StartPacketDecode() {
			// A Thread can be started only once; the flag keeps a second call from calling start()
			// while it runs.
			if (!runDecodePacket) {
				runDecodePacket = true;
				packetDecoder.start();
			}
		}

		public void StopPacketDecode() {
			// The loop ends at its next pass, but the stream manager is closed at once.
			runDecodePacket = false;
			genericStreamManager.Close();
		}

		private Thread packetDecoder = new Thread() {
			@Override
			public void run() {
				boolean dataAvailabile = false;
				setName("Routing packetDecoder");
				while (runDecodePacket) {
					try {
						int numOfConnections = flexyNETConnection.length;
						// loop since we support multiple connection
						dataAvailabile = false;
						// At most one packet is decoded per connection per pass, so connections
						// are served in turn.
						for (int i = 0; i < numOfConnections; i++) {
							flexyNet currentFlexyNetConnection = flexyNETConnection[i];
							if (currentFlexyNetConnection.IsDataAvailabile()) {

								int decoded = currentFlexyNetConnection
										.DecodePacket();
								if (decoded == flexyNet.DECODE_SUCESS) {
									flexyNetPacket packet = currentFlexyNetConnection
											.ReadDecodedPacket();

									switch (packet.Tip_Port) {

									// Ports 8 and 9 are handled without an authentication check.
									// Port 8 feeds the security handler on which
									// IsConnectionBidirectionalFullAutenticated depends.
									case flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION:
										try {
											int notification = currentFlexyNetConnection.Security
													.ProcessSecurityPacketServer(
															packet,
															flexyNETRouting.this,
															i,
															currentFlexyNetConnection.Security.Credentials);
											if (notification != NotificationCode.AllOK)
												applicationActionDelegate
														.ApplicationNotificationAction(
																i, String.valueOf(notification));
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;

									case flexyNet_CONST.TYPE_NODE_SEND_DETAILS:

										appWraper
												.ProcessNodeDetailsFromNeighbor(
														packet,
														currentFlexyNetConnection);
										System.out
												.println("TYPE_NODE_SEND_DETAILS: ProcessNodeDetailsFromNeighbor");
										break;

									case flexyNet_CONST.TYPE_DB_STREAM: {
										// Stream packets are dropped silently unless the
										// connection is authenticated in both directions.
										if (currentFlexyNetConnection.Security
												.IsConnectionBidirectionalFullAutenticated()) {
											try {
												genericStreamManager
														.ProcessIncomingPacket(
																packet,
																currentFlexyNetConnection);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
										break;
									default:
										// application packet:
										// routed to Streammanager if
										// routing list says so,
										// otherwise routed to user
										// class
										if (currentFlexyNetConnection.Security
												.IsConnectionBidirectionalFullAutenticated()) {

											if (isPacketForStreamManager(packet.Tip_Port)) {
												genericStreamManager
														.ProcessIncomingPacket(
																packet,
																currentFlexyNetConnection);
											} else {

												applicationActionDelegate
														.ApplicationPacketAction(
																packet, i);
											}
											// OK processing done
										}

										break;
									}

								} else if (decoded == flexyNet.DECODE_ERROR) {
									System.out.println("DECODE_ERROR: con["
											+ Integer.toString(i) + "]");
									applicationActionDelegate.processPacketDecodeError();
								}
							}
							// Checked after decoding, so the thread sleeps 5 ms only when no
							// connection still holds data.
							dataAvailabile |= currentFlexyNetConnection
									.IsDataAvailabile();
						}

						if (!dataAvailabile)
							Thread.sleep(5); // no delay if data came
					} catch (Exception e) {
						// An exception ends only this pass; the loop keeps running while
						// runDecodePacket is set.
						e.printStackTrace();
					}
				}
			}
		};
}
