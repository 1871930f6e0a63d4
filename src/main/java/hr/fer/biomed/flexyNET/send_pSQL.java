/*
 * Sends one structured request as a registration stream over a fresh TCP connection and waits for
 * the reply stream, decoding the reply back into the same request object. pSQLSend builds the
 * routing object, the stream manager and the TCP client. It waits for the connection, then sends
 * either synchronously or with this object as the callback. It then polls the connection's receive
 * FIFO, feeds registration packets to the stream manager, and scans stream states for a completed
 * reply. The responseReceived and run_pSQLWorker flags, set by the callback and by stopAll, end
 * that loop. Each return in the method calls stopAll first.
 */
package hr.fer.biomed.flexyNET;

import hr.fer.biomed.services.flexyNetTcpClient;

import java.io.IOException;

public class send_pSQL implements CallbackActionInterface
{
	//Registration parameters:	
	public static int REGISTRATION_MAX_TCP_CLIENT = 1;
	public static int REGISTRATION_MAX_STREAM_CLIENT = 1;
	public static int TIME_FOR_KEEP_ALIVE_PACKET = 5000;//ms	
	public static int flexyNET_BUFFER_WIDTH = 40*1024; //40kb
	/**
	 * Milliseconds allowed for isConnected to turn true after Connect.
	 */
	public static int CONNECTION_TIMEOUT = 20000;
	/**
	 * Milliseconds allowed for the reply, counted from when the request stream is sent rather than
	 * from the connect.
	 */
	public static int ANSWER_TIMEOUT = 10000;
	
	
	/**
	 * A null value selects the synchronous send. The field keeps its value across calls, so after
	 * one call through the delegate overload, a later six-argument call still takes the callback
	 * path.
	 */
	CallbackActionInterface callBackDelegate = null;
	
	// Registration status:
	boolean responseReceived;
	boolean run_pSQLWorker;
	
	// Workers:
	GenericStreamManager genericStreamManager;	
	flexyNetTcpClient flexyNET_TCPCLient;
	flexyNETRouting flexyNETRoute;
	
	public flexyNetTcpClient GetflexyNetTcpClient() {
		return flexyNET_TCPCLient;
	}
	
	public send_pSQL() {
		
	}
	
	
	@Override
	public boolean StreamCalbackAction(GenericStream stream, int connectionNumber,
			CallbackArgument callbackArgument) throws IOException {
		// The wait loop in pSQLSend sees this at its next check and returns true through its final
		// path, which does not decode the reply into the request.
		responseReceived = true;
		System.out.println("send_pSQL.StreamCalbackAction");
		return callBackDelegate.StreamCalbackAction(stream, connectionNumber, callbackArgument);
	}
	
	/**
	 * Stores the delegate and then runs the six-argument version, which registers this object, not
	 * the delegate, with the stream manager.
	 */
	public boolean pSQLSend(CallbackActionInterface callBackDelegate, pSQLStruturedDataClass request, String serverURL, int serverPort, int streamType, String streamName, int streamPort) throws Exception
	{
		this.callBackDelegate = callBackDelegate;
		return pSQLSend(request, serverURL, serverPort, streamType, streamName, streamPort);
	}
	
	public boolean pSQLSend(pSQLStruturedDataClass request, String serverURL, int serverPort, int streamType, String streamName, int streamPort) throws Exception
	{		
		// Both flags are reset on every call so that a previous call's response or stopAll does
		// not end the new wait loop at once.
		responseReceived = false;
		run_pSQLWorker = true;		
		
		/* Create flexyNet objects: */		
		flexyNETRoute = new flexyNETRouting(REGISTRATION_MAX_TCP_CLIENT, flexyNET_BUFFER_WIDTH, 1, 100, "Registration client", "elektroda".getBytes(), (byte)1, null, false);		
		// The routing object's own stream manager is closed. The separate manager built next, with
		// a single stream slot, handles this request.
		flexyNETRoute.genericStreamManager.Close();
		flexyNet[] flexyNETRegistrationConnection;		
		flexyNETRegistrationConnection = flexyNETRoute.flexyNETConnection;		
		genericStreamManager = new GenericStreamManager(REGISTRATION_MAX_STREAM_CLIENT, 7000 /*7s*/, 5000, 10000, null);		
		GenericStream tempGenericStream;
		int[] streamStateList;
		tempGenericStream = new GenericStream(7000, 5000, 10000, 0);		
		flexyNET_TCPCLient = new flexyNetTcpClient(flexyNETRoute);		
		Thread.sleep(500);
				
		// 1. Connect to server:
		flexyNET_TCPCLient.Connect(serverURL, serverPort);
		long startTime = System.currentTimeMillis();
		long elapsedTime;
		
		// Polls every 10 ms. If more than 20000 ms pass with no connection, everything is stopped
		// and false is returned.
		while (!flexyNET_TCPCLient.isConnected()) 
		{
			Thread.sleep(10);
			elapsedTime = System.currentTimeMillis() - startTime;
			if (elapsedTime>CONNECTION_TIMEOUT) 
			{
				System.out.println("send_pSQL: Connection timeout");
				stopAll(genericStreamManager, flexyNET_TCPCLient, flexyNETRoute);	
				return false;
			}
		}	
		
		// 2. Send Registration:		
		if (callBackDelegate != null)
		{
			//Asynchrony
			genericStreamManager.SendWithFreeStreamWithCallback(this,		 
					flexyNETRoute.flexyNETConnection[0], 
					0,					
					flexyNet_CONST.TYPE_REGISTRATION_STREAM,					
					streamType, 					
					streamName, 					
					request.AddDataToByteArray(0, request.rowNumber - 1), 
					false,					
					true, true);
		}
		else
		{
			//Synchronous
			genericStreamManager.SendWithFreeStream(	
					flexyNETRoute.flexyNETConnection[0], 
				0, 
				flexyNet_CONST.TYPE_REGISTRATION_STREAM, 
				streamType, 
				streamName, 
				request.AddDataToByteArray(0, request.rowNumber-1),
				false,
				true);
		}
		
		System.out.println("send_pSQL: Stream sent \""+request.identification+"\"");
		// The timer restarts here, so time spent connecting does not count toward ANSWER_TIMEOUT.
		startTime = System.currentTimeMillis();
		
		// 3. Main loop to check stream reply and service connection:
		while(!responseReceived && run_pSQLWorker)
		{			
			// Packet decoding and the stream scan both run while holding the RxFifo lock. The scan
			// also takes the manager's locker inside it, so the locks are taken in that order.
			synchronized (flexyNETRegistrationConnection[0].RxFifo) {
				if (flexyNETRegistrationConnection[0].IsDataAvailabile()) 	// Process incoming data
				{
					int Decoded;
					Decoded = flexyNETRegistrationConnection[0].DecodePacket();
					if (Decoded == flexyNet.DECODE_SUCESS) 
					{
						flexyNetPacket Packet;
						Packet = flexyNETRegistrationConnection[0].ReadDecodedPacket();
						// Only registration-stream packets reach the stream manager. Any other
						// packet type is read and dropped.
						switch (Packet.Tip_Port) {
						case flexyNet_CONST.TYPE_REGISTRATION_STREAM:
							// The callback runs in here; if it throws, the call ends as every exit does.
							try {
								genericStreamManager.ProcessIncomingPacket(Packet, flexyNETRegistrationConnection[0]);
							} catch (Exception e) {
								stopAll(genericStreamManager, flexyNET_TCPCLient, flexyNETRoute);
								throw e;
							}
							break;
						default: //Not implemented yet:
							break;
						}
					}
				}

				/* Check if response has arrived:*/		  	   		 			
				synchronized (genericStreamManager.locker) {
					streamStateList = genericStreamManager.GetStreamStateList();
					for(int x = 0; x< streamStateList.length; x++)
					{
						if (streamStateList[x] == GenericStream.STREAM_STATE_RECEIVE_COMPLETE) // stream fully received
						{
							// tempGenericStream is passed in for reuse. A null result or a stream
							// of another type than the reply's (streamType + 1) is skipped, and the
							// scan goes on.
							tempGenericStream = genericStreamManager.ReadStreamWithOrderNumberAndWaitForReply(x, tempGenericStream);

							//Process stream:
							if ((tempGenericStream != null) && (tempGenericStream.type == streamType + 1))
							{
								try {
									// The reply's bytes overwrite the request object's data. If
									// decoding throws, the call stops everything and returns false
									// instead of propagating the exception.
									request.DecodeDataFromByteArray(tempGenericStream.GetStreamData());
									System.out.println("send_pSQL: Received STREAM");
									Thread.sleep(200);
									stopAll(genericStreamManager, flexyNET_TCPCLient, flexyNETRoute);
									return true;
								} catch (Exception e) {
									stopAll(genericStreamManager, flexyNET_TCPCLient, flexyNETRoute);
									return false;
								}							
							}
						}
					}
				}
			}
			// The 5 ms pause sits outside both locks, so other threads can use the FIFO between
			// passes.
			Thread.sleep(5);
			elapsedTime = System.currentTimeMillis() - startTime;
			// For example, if no matching reply completes within 10000 ms of sending, the call
			// stops everything and returns false.
			if (elapsedTime > ANSWER_TIMEOUT) {
				stopAll(genericStreamManager, flexyNET_TCPCLient, flexyNETRoute);	
				System.out.println("send_pSQL: Timeout registration answer");
				return false;
			}
		}
		// Reached only when the callback set responseReceived or stopAll cleared run_pSQLWorker.
		// Either way the call returns true.
		Thread.sleep(200);
		System.out.println("send_pSQL: Worker stoped, exit loop");
		stopAll(genericStreamManager, flexyNET_TCPCLient, flexyNETRoute);		
		return true;
	}	
		
	/**
	 * Works on the objects passed in and null-checks each one. It closes the stream manager, stops
	 * packet decoding and closes the client, in that order, and clears run_pSQLWorker to end any
	 * running wait loop.
	 */
	void stopAll(GenericStreamManager genericStreamManagerRegistration, flexyNetTcpClient flexyNET_TCPCLient, flexyNETRouting flexyNETRouteRegistration) throws IOException
	{
		System.out.println("send_pSQL: stopAll()");
		run_pSQLWorker = false;
		if (genericStreamManagerRegistration != null)
			genericStreamManagerRegistration.Close();
		if (flexyNETRouteRegistration!=null)
			flexyNETRouteRegistration.StopPacketDecode(); 
		if (flexyNET_TCPCLient!=null)			
			flexyNET_TCPCLient.CloseClient();		
	}	
}
