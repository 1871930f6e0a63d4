/*
 * Runs a KEY1 challenge–response handshake between neighbouring nodes and tracks how far each side
 * of the link is authenticated. The initiator sends an RC4-encoded random challenge. The peer
 * answers with the challenge plus the initiator's address, and the initiator checks it against its
 * own address. On a match the initiator marks the neighbour fully authenticated and sends a
 * success packet, which lets the peer mark its own access as full. RC4_key1, the packet buffer and
 * the challenge fields are shared state across these calls.
 */
package hr.fer.biomed.flexyNET;

import hr.fer.biomed.util.Converter;

public class flexyNETSecurity {
	/**
	 * Reusable outbound buffer for the initial challenge; the sending method is synchronized so
	 * two requests cannot interleave their writes into it.
	 */
	flexyNetPacket packet = new flexyNetPacket();
	 
	
	public ServerNodeSecurityCredentials Credentials = new ServerNodeSecurityCredentials();
	
	public RC4 RC4_key1 = new RC4();
	
	
 
	/**
	 * Access level granted to this node by the neighbour; it becomes NETWORK_ACCESS_FULL only on
	 * receiving CHALLENGE_KEY1_SUCESS.
	 */
	int MyAccessToNetwork = 0;
	/**
	 * Access level this node granted to the neighbour, set to full once the neighbour's KEY1
	 * response verifies.
	 */
	int NeighborAccessToNetwork = 0;
	
	
	
	int AuthenticationTypeObtained;
	
	 	
	/**
	 * Set to 1 when a challenge is sent and cleared when its response arrives, so only the first
	 * response to a challenge is checked and later duplicates are ignored.
	 */
	int lastAutenticationKEY;
	/**
	 * Challenge value the next CHALLENGE_RESPONSE_WITH_KEY1 is checked against.
	 */
	int lastKEY1Challenge;
	public String debugLog = "";
	
	
	public static final byte KEY1_VERFIFIED=0x01;
	public static final byte KEY2_VERFIFIED=0x02;
	public static final byte KEY3_VERFIFIED=0x03;
	public static final byte KEY4_VERFIFIED=0x04;

	
	public static final byte REQUEST_KEY4=0x04;
	public static final byte CHALLENGE_REQUEST_WITH_KEY1=0x5;
	public static final byte CHALLENGE_REQUEST_WITH_KEY2=0x6;
	public static final byte CHALLENGE_REQUEST_WITH_KEY4=0x8;
	
	public static final byte CHALLENGE_RESPONSE_WITH_KEY1=0x9;
	public static final byte CHALLENGE_RESPONSE_WITH_KEY2=0xa;
	public static final byte CHALLENGE_RESPONSE_WITH_KEY4=0xc;
	
	public static final byte CHALLENGE_KEY1_SUCESS=0xd;
	public static final byte CHALLENGE_KEY2_SUCESS=0xe;
	
	public static final byte CHALLENGE_KEY4_SUCESS=0x10;

	public static final byte CHALLENGE_RESPONSE_KEY1_ERROR=0x11;
	
	public static final byte CHALLENGE_RESPONSE_KEY4_ERROR=0x14;
	

	public static final byte CHALLENGE_REMOTE_REQUEST_KEY4=0x20;
	
	/**
	 * Values above 0x7F need the byte cast; the switch compares them with the signed Data[0], so
	 * both sides hold the same negative byte.
	 */
	public static final byte CHALLENGE_DUPPLICATE_ADDRESS_ON_NETWORK=(byte) 0x80;
	public static final byte CHALLENGE_KEY1_AUTHENTICATION_ERROR=(byte) 0x81;
	
	public static final byte NETWORK_ACCESS_JUST_AUTHENTICATION=0;
	public static final byte NETWORK_ACCESS_LOCAL=1;
	public static final byte NETWORK_ACCESS_FULL=2;
	
	public boolean IsConnectionBidirectionalFullAutenticated(){
		if (MyAccessToNetwork==NETWORK_ACCESS_FULL && NeighborAccessToNetwork==NETWORK_ACCESS_FULL)
			return true;
		return false;
	}
	public boolean IsAutenticatedConnectedNode(){
		if (NeighborAccessToNetwork==NETWORK_ACCESS_FULL)
			return true;
		return false;
	}
	public boolean IsAutenticatedMyNode(){
		if (MyAccessToNetwork==NETWORK_ACCESS_FULL)
			return true;
		return false;
	}		
	
	/**
	 * Clearing lastAutenticationKEY also means a response already in flight will be ignored rather
	 * than accepted.
	 */
	public void ClearAutentication(){
		MyAccessToNetwork=0;
		NeighborAccessToNetwork=0;
		
		lastAutenticationKEY=0;
	}
	
	/**
	 * Dispatches on the command byte in Data[0] and returns a NotificationCode for the caller.
	 * Packets that are not neighbour packets, are not in RC4 mode, or come before the neighbour's
	 * address is known are ignored with AllOK. Each handled case re-keys RC4_key1 from the given
	 * credentials' KEY1 before decoding. Encoding and decoding both use offset 1, and Data[0] is
	 * read before any decoding, so the command byte must arrive readable.
	 */
	public int ProcessSecurityPacketServer(flexyNetPacket Packet, flexyNETRouting flexyNETroute,int ConnectionNumber,ServerNodeSecurityCredentials nodeCredentials) throws Exception{
		flexyNet Connection =flexyNETroute.flexyNETConnection[ConnectionNumber];
		if (Packet.NeighbourPacket==false || Packet.ErrorDetection!=flexyNet_CONST.RC4_MODE || Connection.ConnectedWithAdress==0)
			return NotificationCode.AllOK;
		
		switch (Packet.Data[0]){
			case  CHALLENGE_DUPPLICATE_ADDRESS_ON_NETWORK:
				System.out.println("CHALLENGE_DUPPLICATE_ADDRESS_ON_NETWORK");
				return NotificationCode.DuplicateNodeOnNetwork;
				
			case CHALLENGE_KEY1_AUTHENTICATION_ERROR :
				System.out.println("CHALLENGE_KEY1_AUTHENTICATION_ERROR");
				return NotificationCode.ReceivedKEY1ChalengeKEY1Error;

			case CHALLENGE_REQUEST_WITH_KEY1 :
				RC4_key1.InitalizeKey(nodeCredentials.KEY1,nodeCredentials.KEY1.length);
				
				if (RC4_key1.DecodePacket(Packet,1)==RC4.DECODE_SUCCESSFUL){
					
					// Payload layout is the command byte followed by a 4-byte challenge at
					// Data[1].
					int receiverChallenge=Converter.byteArrToInteger(Packet.Data,1);
					// The response adds the requester's address (ConnectedWithAdress), which
					// matches the requester checking against its own address. Example: challenge
					// 1000 from node 5 gives response 1005. Overflow wraps identically on both
					// sides.
					int response=GetChallengeResponse(receiverChallenge,Connection.ConnectedWithAdress);
				
					
					 debugLog+="lozink: \"***\" \n";
					 debugLog+="Primljen REQ sa CHL-"+receiverChallenge+" | respCHL-"+response+"\n";

					 debugLog+="receiverChallenge"+Integer.toString(receiverChallenge);
					 debugLog+="response"+Integer.toString(response);
					
					
					// The received packet is rewritten in place as the reply.
					Packet.ResetDataPointer();
					Packet.AddDataToPacket(CHALLENGE_RESPONSE_WITH_KEY1);
					Packet.AddDataToPacket(Converter.convertToByte(response),4);
					Packet.SetPacketDataLen();
					
					Connection.SendPacketToNeighborOptimizedRC4(Packet,flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION,RC4_key1,1);
					System.out.println("CHALLENGE_REQUEST_WITH_KEY1: Sent response");
					
	
					}else{
						System.out.println("RC4 DECODE error");
						
						// A failed decode is reported back to the neighbour before the error code
						// is returned to the caller.
						SendKEY1AuthenticationError(Connection,Packet);
						return NotificationCode.ReceivedKEY1ChalengeKEY1Error;
					
					}
				
			break;
					
			
			case CHALLENGE_RESPONSE_WITH_KEY1:		
					System.out.println("CHALLENGE_RESPONSE_WITH_KEY1: processing");
					if (Packet.ErrorDetection!=flexyNet_CONST.RC4_MODE){
						System.out.println("CHALLENGE_RESPONSE_WITH_KEY1: Packet withoput RC4 encoding");
						SendKEY1AuthenticationError(Connection,Packet);
						return NotificationCode.ReceivedKEY1ChalengeRespWithoutRC4;
					}else{
						
					RC4_key1.InitalizeKey(nodeCredentials.KEY1,nodeCredentials.KEY1.length);
					
					if (lastAutenticationKEY==1){
						// Cleared before decoding, so even a failed or mismatched response uses up
						// the pending challenge.
						lastAutenticationKEY=0;
					
					if (RC4_key1.DecodePacket(Packet,1)==RC4.DECODE_SUCCESSFUL){
						 debugLog+="lozink: \"***\" \n";
						 debugLog+="Primljen ANSW sa respCHL-"+Converter.byteArrToInteger(Packet.Data,1)+" | lastCHL-"+lastKEY1Challenge+"\n";

						
					int ReceivedChallengeAnswer=Converter.byteArrToInteger(Packet.Data,1);
					int  MyAddress=(int)Connection.GetMyAdress();
								
					if (IsChallengeResponseValid(lastKEY1Challenge,ReceivedChallengeAnswer,MyAddress)==false){
						System.out.println("CHALLENGE_RESPONSE_WITH_KEY1: RC4.DECODE_KEY_ERROR");
						SendKEY1AuthenticationError(Connection,Packet);
						return NotificationCode.ReceivedKEY1ChalengeRespMismatch;
					}else{
						// Marks the neighbour fully authenticated on the connection's own security
						// object before the success packet is sent.
						Connection.Security.KEY1Verified();
						
						Packet.ResetDataPointer();
						Packet.AddDataToPacket(CHALLENGE_KEY1_SUCESS);
						Packet.SetPacketDataLen();
						debugLog+=" CHALLENGE KEY1 SUCCESS : "+CHALLENGE_KEY1_SUCESS+"\n";
						Connection.SendPacketToNeighborOptimizedRC4(Packet, flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION, RC4_key1, 1);
						System.out.println("CHALLENGE_RESPONSE_WITH_KEY1: sent CHALLENGE_KEY1_SUCESS");
						
						return NotificationCode.AllOK;
					
					}
						
						
					
					}else{
						System.out.println("CHALLENGE_RESPONSE_WITH_KEY1: Packet withoput RC4 encoding");
						return NotificationCode.AuthenticationPacketWithoutRC4;
					
					}	
				
					}
					else{
						System.out.println("CHALLENGE_RESPONSE_WITH_KEY1: lastAutenticationKEY != 1");
						return NotificationCode.AllOK;
					}
				}

			case CHALLENGE_KEY1_SUCESS:
				
				if (Packet.ErrorDetection!=flexyNet_CONST.RC4_MODE){
					System.out.println("CHALLENGE_KEY1_SUCESS: Packet withoput RC4 encoding");
					return NotificationCode.AuthenticationPacketWithoutRC4;
				}else{
					// The success packet is decoded only to confirm it was encoded with the same
					// KEY1; its payload is not read.
					RC4_key1.InitalizeKey(nodeCredentials.KEY1,nodeCredentials.KEY1.length);
					if (RC4_key1.DecodePacket(Packet,1)!=RC4.DECODE_SUCCESSFUL){
						System.out.println("CHALLENGE_KEY1_SUCESS: RC4.DECODE_KEY_ERROR");
						return NotificationCode.ReceivedKEY1ChalengeRC4DecodeError;
					}
					System.out.println("CHALLENGE_KEY1_SUCESS: Received KEY1 SUCESS answer");
					MyAccessToNetwork=NETWORK_ACCESS_FULL;
					return NotificationCode.NodeAcceptedMyKEY1;
				}
			
		}
		return NotificationCode.AllOK;
	}
	

	/**
	 * Overwrites the given packet with the error command and sends it through the plain neighbour
	 * path, without RC4 encoding.
	 */
	private void SendKEY1AuthenticationError(flexyNet Connection, flexyNetPacket Packet) throws Exception{
		Packet.ResetDataPointer();
		Packet.AddByteToPacket(CHALLENGE_KEY1_AUTHENTICATION_ERROR);
		Packet.SetPacketDataLen();
		Connection.SendPacketToNeighborOptimized(Packet, flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION);
	}
	public void KEY1Verified(){
		AuthenticationTypeObtained|=KEY1_VERFIFIED;
		NeighborAccessToNetwork=NETWORK_ACCESS_FULL;
	}
	public void SetFULLAutentication(){
		AuthenticationTypeObtained|=KEY1_VERFIFIED;
		NeighborAccessToNetwork=NETWORK_ACCESS_FULL;
		MyAccessToNetwork=NETWORK_ACCESS_FULL;

	}

	/**
	 * Starts a handshake: it records the challenge in both this object and the credentials record,
	 * then sends it RC4-encoded. If no record is given, nothing is sent and it returns false. A
	 * key initialisation failure is only printed, and the send still goes ahead.
	 */
	synchronized public boolean SendInitialAuthorizationKEY1PacketToNeighbor(flexyNet Connection,ServerNodeSecurityCredentials ServerNodeSecurityCredentialsNodeRecord) throws Exception{
		if (ServerNodeSecurityCredentialsNodeRecord!=null){
			
			
			
			ServerNodeSecurityCredentialsNodeRecord.lastKEY=1;
			
			try {
				RC4_key1.InitalizeKey(ServerNodeSecurityCredentialsNodeRecord.KEY1,ServerNodeSecurityCredentialsNodeRecord.KEY1.length);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The challenge comes from the cipher object's random generator and may be any int,
			// including negative values.
			lastKEY1Challenge=RC4_key1.random.nextInt();
			ServerNodeSecurityCredentialsNodeRecord.lastChalleng=lastKEY1Challenge;
			
			
			lastAutenticationKEY=1;
			
			 debugLog+="lozink: \"***\" \n";
			 debugLog+="Poslan REQ sa reqCHL-"+lastKEY1Challenge+"\n";

			
			packet.ResetDataPointer();
			packet.AddDataToPacket(CHALLENGE_REQUEST_WITH_KEY1);
			packet.AddDataToPacket(Converter.convertToByte(lastKEY1Challenge),4);
			packet.SetPacketDataLen();
					
			return Connection.SendPacketToNeighborOptimizedRC4(packet,flexyNet_CONST.TYPE_NODE_SEND_AUTHORIZATION,RC4_key1,1);
			
			
		}
		return false;
	}
	
	
	/**
	 * Valid only if the answer equals the challenge plus this node's own address; for example,
	 * challenge 1000 at node 5 accepts only 1005.
	 */
	public boolean IsChallengeResponseValid(int LastChallenge,int ReceivedChallengeAnswer,int NodeAddress){
		if ((LastChallenge+NodeAddress)==ReceivedChallengeAnswer)
			return true;
		else
			return false;
		
	}
	public int GetChallengeResponse(int ReceivedChallenge,int NodeAddress){
		
		return ReceivedChallenge+NodeAddress;
		
	}
	
}
