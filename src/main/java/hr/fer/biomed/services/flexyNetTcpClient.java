/*
 * Moves bytes between a TCP socket and the receive and transmit FIFOs of flexyConnections[0], the
 * first connection of the flexyNET routing object given to the constructor. Connect stores the
 * target and starts socketThreadWorker, which in turn starts outputThread. The worker opens the
 * socket, sends node details and the first authorization packet, then copies incoming bytes into
 * RxFifo. The output thread drains TxFifo to the socket and queues a zero byte after about five
 * seconds of idle time. Both threads share the volatile flags and streams, publish progress
 * through connectionStatus, and tear the link down through CloseConnections under one lock.
 */
package hr.fer.biomed.services;

import hr.fer.biomed.flexyNET.GenericStream;
import hr.fer.biomed.flexyNET.GenericStreamManager;
import hr.fer.biomed.flexyNET.PatientsObject;
import hr.fer.biomed.flexyNET.flexyNETRouting;
import hr.fer.biomed.flexyNET.flexyNET_Aplication_Wrapper;
import hr.fer.biomed.flexyNET.flexyNet;
import hr.fer.biomed.flexyNET.pSQLStruturedDataClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class flexyNetTcpClient  {
	
	
	/**
	 * Serializes CloseConnections, which both threads and the public close methods can call at
	 * once.
	 */
	private Object lock=new Object();
	/**
	 * Values written to connectionStatus: DATA after a connect succeeds, RECONNECT when the link
	 * drops while reconnecting is still wanted, ERROR when connecting or setup throws an
	 * IOException.
	 */
	public static final int SERVICE_DATA=1;
	public static final int SERVICE_ERROR=2;
	public static final int SERVICE_RECONNECT=3;
	
	public static int  BUFFER_SIZE=4096;
	public static int INTERVAL=50;
	public static int KEEP_ALIVE_TIMEOUT=15000;
	public flexyNET_Aplication_Wrapper wrapper;
	public long timeout;
	

	volatile public GenericStreamManager genericStreamManager;
	public flexyNETRouting flexyNETRoute;
	/**
	 * Replaced by the route's own array in initalizeComponents; only index 0 is used here.
	 */
	public flexyNet flexyConnections[]=new flexyNet[4];
	public pSQLStruturedDataClass globalPSQL=new pSQLStruturedDataClass(100, 100, "", 0);
	public GenericStream tempDoneStreams;
	public pSQLStruturedDataClass temp_pSQL=new pSQLStruturedDataClass(100, 100, "", 0);
	public PatientsObject patientsObject=new PatientsObject(50, 20);
	
	
	
	private Socket socket=null;
	private InputStream inputStream=null;
	private OutputStream outputStream=null;
	/**
	 * These flags are volatile because caller threads write them and the two loops read them.
	 */
	private volatile boolean isSocketConnected=false;
	private volatile boolean isSocketThreadStarted=false;
	private volatile boolean ConnectToServer;
	private volatile boolean runClient;
	
	private String serverAddress;
	private int TCPport;
	/**
	 * Stays -1 until the worker first reports a state.
	 */
	public volatile int connectionStatus=-1;
		
	
	public flexyNetTcpClient(flexyNETRouting FlexyNETRoute) {
				
		initalizeComponents(FlexyNETRoute);
				
	}
	
	
	/**
	 * Connect and every loop dereference flexyConnections[0], so the route's connection array must
	 * hold a connection at index 0 before Connect is called.
	 */
	void initalizeComponents (flexyNETRouting FlexyNETRoute) {
		
		this.flexyNETRoute = FlexyNETRoute;
		ConnectToServer=false;
		runClient=true;
		 flexyConnections = flexyNETRoute.flexyNETConnection;
						
	}
	
		
			
	/**
	 * The worker is a single Thread object, started by the first call only, and by none after
	 * Close has cleared runClient. A later call sets the target and ConnectToServer, and the
	 * worker connects to that target on its next attempt.
	 */
	public void Connect(String serverAddress, int serverPort) {
		
		
		this.serverAddress=serverAddress;
		this.TCPport=serverPort;
		ConnectToServer=true;
		flexyConnections[0].Security.ClearAutentication();
		if(runClient && !isSocketThreadStarted) {
			isSocketThreadStarted=true;
			socketThreadWorker.start();
		}
		
				
	}
	
	
	
	
	
	/**
	 * Each pass of the loop does one of three things: try a connection when disconnected and
	 * ConnectToServer is set, read when connected, or idle.
	 */
	private Thread socketThreadWorker=new Thread () {
	public void run () {
		setName("socketThreadWorker");
		
		int tempInt;
		byte [] inputBuffer=new byte [1024];
		int timeoutCounter=0; 
		
		// Starting the output thread here ties it to the worker, so it runs at most once and only
		// after the first Connect.
		outputThread.start();
		
		
		// The wrapper stays null until the worker thread has started.
		wrapper=new flexyNET_Aplication_Wrapper();
		
		while(runClient) {
			
		try {
			
			if(!isSocketConnected) {
				
				if(ConnectToServer) {
										
					flexyConnections[0].Security.ClearAutentication();
					// Closes a socket left over from a dropped session before a new one is built.
					if (socket!=null) CloseConnections();
					SocketAddress socketAddress=new InetSocketAddress(serverAddress, TCPport);
					socket=new Socket();
					System.out.println("flexyNetTcpClient: trying to connect to "+socketAddress);
					socket.setTcpNoDelay(true);
					// Arguments are connection time, latency and bandwidth, so low latency gets
					// the most weight.
					socket.setPerformancePreferences(0, 2, 1);
			        socket.setTrafficClass(0x10); // IPTOS_LOWDELAY
					
					// Waits at most 5000 ms; a timeout or refusal throws an IOException, which the
					// outer catch turns into SERVICE_ERROR and a 2 s pause.
					socket.connect(socketAddress, 5000);
					
					if(socket.isConnected()) {
						
						System.out.println("flexyNetTcpClient: Connected...");
						timeoutCounter=0;
						connectionStatus=SERVICE_DATA;
						isSocketConnected=true;
						inputStream=socket.getInputStream();
						outputStream=socket.getOutputStream();
						socket.setTcpNoDelay(true);
						
						
						try {
							
							// If either handshake send throws, the link is closed, and the checks
							// at the bottom of the loop wait 2 s before the next attempt.
							wrapper.SendNodeDetailsToNeighbor(flexyConnections[0]);
							
							flexyConnections[0].Security.SendInitialAuthorizationKEY1PacketToNeighbor(flexyConnections[0],
										flexyConnections[0].Security.Credentials);
						} catch (Exception e1) {
							CloseConnections();
							e1.printStackTrace();
						}
						
					} else {
						
						System.out.println("flexyNetTcpClient: Connection failed...");
						Thread.sleep(2000);
					}
					
				} else {
					
					Thread.sleep(50);
					
				}
				
			} else {
				
				
				try {
					
					
					// Socket.isConnected stays true after a connect even once the peer has gone,
					// so drops are found by read returning -1, by an IOException or by the counter
					// below.
					isSocketConnected=socket.isConnected();
						
					

					// While the worker holds this monitor, CloseConnections cannot close and null
					// the stream in the middle of a read.
					if (inputStream!=null) synchronized(inputStream) {
					
					if(inputStream.available()>0) {
						
						
						// Because available() was above zero, this read returns at least one byte,
						// and at most 1024; only the count actually read goes to the FIFO.
						int byteRead=inputStream.read(inputBuffer, 0, inputBuffer.length);
						
						
						flexyConnections[0].RxFifo.WriteToFIFO(inputBuffer, 0, byteRead);
							
						timeoutCounter=0;
						Thread.sleep(1);
					} else {
						
						// nothing buffered: block on a single byte, -1 means the peer closed
						tempInt=inputStream.read();
						if (tempInt!=-1) { 
							inputBuffer[0]=(byte)tempInt; 
							flexyConnections[0].RxFifo.WriteToFIFO(inputBuffer, 0, 1);
						timeoutCounter=0;
						
						} else {
															
								CloseConnections();
													
						}
						
																		
					}												
					
					}
					
					
					// The counter goes up once per loop pass and is reset by every received byte,
					// so more than 1000 passes without data close the link.
					if (timeoutCounter>1000) { 
						
						timeoutCounter=0;
						
						CloseConnections();
					} 
					
					
					
				} catch(IOException e) {
					
					
					CloseConnections();
					
				}
				// Marks the link for reconnection only if Disconnect has not cleared
				// ConnectToServer.
				if(!isSocketConnected && ConnectToServer) connectionStatus=SERVICE_RECONNECT;
									
										
			}
			
			// Any disconnected state, including plain idling, ends with a close and a 2 s pause,
			// which spaces out reconnect attempts.
			if(!isSocketConnected) {
				
				CloseConnections();
				Thread.sleep(2000);
									
			}
			
			timeoutCounter++;
			
		} catch(IOException e) {
			
			e.printStackTrace();
			
			connectionStatus=SERVICE_ERROR;
			System.out.println("flexyNetTcpClient: Connection failed...");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
		} catch (InterruptedException e1) {

			e1.printStackTrace();
		}
		
	
		}
		
		
	
		System.out.println("flexyNetTcpClient: Worker terminated (input)");
		
				
	} //run
		
};

/**
 * Sends whatever TxFifo holds while connected, and keeps track of idle time for the keep-alive
 * byte.
 */
private Thread outputThread=new Thread(){
	
	public void run() {
							
		
		byte[] tempBuffer=new byte [1024*10];
		setName("outputThread");
		long lastTime=System.currentTimeMillis();
		boolean lastTimeSent=false;
	      long elapsedTimeoutTime=0;
		
		
		while(runClient) {
					
			try {
			try {
				if(isSocketConnected && outputStream!=null) { 
					// Holding the stream's monitor makes CloseConnections wait until a write and
					// flush in progress have finished.
					synchronized(outputStream) {	
										
						int dataStored=flexyConnections[0].TxFifo.DataStored();
						
						if(dataStored>0) {
							
							// At most 10239 bytes are sent per pass; for example, with 15000 bytes
							// stored, 10239 go out now and 4761 on the next pass.
							if(dataStored>(1024*10)) dataStored=(1024*10)-1;
							
							flexyConnections[0].TxFifo.ReadFromFIFO(tempBuffer, 0, dataStored);
							outputStream.write(tempBuffer, 0, dataStored);
												
							
							outputStream.flush();
	
							lastTimeSent=true;
							elapsedTimeoutTime=0;
						}
						else {
							
							
							// Idle time starts counting from the first idle pass after a send, and
							// each gap is capped at 1000 ms, so one 3000 ms stall adds only 1000
							// toward the 5000 ms keep-alive limit.
							long tempTimeNow=System.currentTimeMillis();
							
							if(lastTimeSent) lastTime=tempTimeNow;
							
							long elapsedTime=tempTimeNow-lastTime;
							
							if(elapsedTime>1000) elapsedTime=1000;
							
							lastTime=tempTimeNow;
							lastTimeSent=false;	
							elapsedTimeoutTime+=elapsedTime;
							// idle for more than 5 s: queue a single zero byte as keep-alive
							if(elapsedTimeoutTime>5000) {
								tempBuffer[0]=0;
								// The keep-alive goes through TxFifo, so the next pass sends it as
								// ordinary data and resets the idle counters.
								flexyConnections[0].TxFifo.WriteToFIFO(tempBuffer[0]);
								elapsedTimeoutTime=0;
							}
							
							Thread.sleep(5);
							
						}
					  
					  }  	
				} else {
					
					Thread.sleep(30);
					
				}
				
			} catch (IOException e) {
				// The inner handlers drop the link; the outer ones only log, because
				// CloseConnections itself declares IOException.
				CloseConnections();
				e.printStackTrace();
			}
			catch (Exception e) {
									
				CloseConnections();
				e.printStackTrace();
			}
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		
		System.out.println("flexyNetTcpClient: Worker terminated (output)");
	} //run
	
};
	
 
	/**
	 * Can be called more than once: each resource is closed only if it is non-null and then set to
	 * null, and an error on one resource is logged so the rest are still closed.
	 */
	public void CloseConnections() throws IOException {
		
		
		synchronized(lock) {
			isSocketConnected=false;
			
			flexyConnections[0].Security.ClearAutentication();
			
			
			// The socket is closed first: that ends a blocking read in the worker, which holds the
			// inputStream monitor while it waits.
			try {
			if (socket!=null) synchronized(socket) {socket.close(); socket=null;}
			} catch(IOException e) {e.printStackTrace();}		
			
			try {
			if (inputStream!=null) synchronized(inputStream) {inputStream.close(); inputStream=null;}
			} catch(IOException e) {e.printStackTrace();}
			
			try {
			if (outputStream!=null) synchronized(outputStream) {outputStream.close(); outputStream=null;}
			} catch(IOException e) {e.printStackTrace();}
		}
	}
	
	
	/**
	 * Clearing ConnectToServer first stops the worker from reconnecting; both threads keep running
	 * and idle.
	 */
	public void Disconnect() throws IOException {
		
		
		isSocketConnected=false;
		ConnectToServer=false;
		
		CloseConnections();
		flexyConnections[0].Security.ClearAutentication();
		
	}
	
	public boolean isConnected() {
		return isSocketConnected;
	}
	
	
	/**
	 * Stops both loops but leaves ConnectToServer unchanged; each thread exits at its next check
	 * of runClient, and closing the socket ends a read that is blocking.
	 */
	public void CloseClient() throws IOException {
			
			runClient=false;
			CloseConnections();
				
			
		}

		
		
		/**
		 * Stops both loops and also clears the reconnect request, so the worker does not connect
		 * again.
		 */
		public void Close() throws IOException {
			
			runClient=false;
			Disconnect();
			
			
		}
}
