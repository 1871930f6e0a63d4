/*
 * Exchanges node identity with a direct neighbour and builds subscription requests for the central
 * server. Outbound details are a 3-byte address, a node-type byte and the node name; the receiver
 * decodes the same layout into the connection's ConnectedWith fields. A shared lock serialises
 * access to the reused packet buffer and the connection fields.
 */
package hr.fer.biomed.flexyNET;

import hr.fer.biomed.util.Converter;

public class flexyNET_Aplication_Wrapper {
	Object locker=new Object();
	flexyNetPacket packet=new flexyNetPacket();
	
	synchronized public boolean SendNodeDetailsToNeighbor(flexyNet Connection) throws Exception{
	
		synchronized(locker){

			packet.ResetDataPointer();
			// Three bytes of the address are written, matching the 3-byte read at Data[0] on the
			// receiving side.
			packet.AddDataToPacket(Converter.convertToByte((int)Connection.GetMyAdress()),3);
			
			packet.AddDataToPacket(Connection.myNodeType);
			packet.AddDataToPacket(Connection.myName);
			
			packet.SetPacketDataLen();
			
			
			return Connection.SendPacketToNeighborOptimized(packet,flexyNet_CONST.TYPE_NODE_SEND_DETAILS);
				
		}
		
		
	}
	public void ProcessNodeDetailsFromNeighbor(flexyNetPacket Packet,flexyNet Connection){
		
		
		synchronized(locker){
			if (Packet.Tip_Port!=flexyNet_CONST.TYPE_NODE_SEND_DETAILS)
				return;
			
			if (Packet.NeighbourPacket==true){
				
				int tempSourceAdress=Converter.byteArrToInteger(Packet.Data,0,3);
				// An address of zero is ignored, leaving the connection's previous neighbour
				// fields unchanged.
				if (tempSourceAdress>0){
					
						Connection.ConnectedWithAdress=tempSourceAdress;
						Connection.ConnectedWithNodeType=Packet.Data[3];
						// The name is taken from offset 4 onward, after the address and type
						// bytes.
						Connection.ConnectedWithNodeName=Converter.getStringFromBytes(Packet.Data, 4, Packet.DataLen+1-4);
					}
			}
			
		}
		
	}
	public void SendSubscriptionPacket(flexyNet flexyNETConnection,int SourceAdress,int DestinationAdress,byte RequestType,int SpecificPort, byte RemoveType,byte RemoveTimeout) throws Exception{
		synchronized(locker){
			
			// A fresh packet is used here, so this method does not touch the shared buffer.
			flexyNetPacket packet = new flexyNetPacket();
			packet.ResetDataPointer();
			packet.AddByteToPacket(RequestType);
			packet.AddInt32ToPacket(SourceAdress,3);
			packet.AddInt32ToPacket(DestinationAdress,3);
			// A SpecificPort of -1 selects all ports; the port byte is still written, as (byte)-1,
			// so the payload always has ten bytes.
			if (SpecificPort==-1 )
				packet.AddByteToPacket(flexyNet_CONST.SUBSCRIPTION_TO_ALL);
			else
				packet.AddByteToPacket(flexyNet_CONST.SUBSCRIPTION_TO_PORT);
			packet.AddByteToPacket((byte)SpecificPort);
			packet.AddByteToPacket(RemoveType);
			packet.AddByteToPacket(RemoveTimeout);
			packet.SetPacketDataLen();
			
			
			flexyNETConnection.SendPacketToCentralServerWithMyAdress(packet, flexyNet_CONST.TYPE_REQUEST_SUBSCRIPTION);
		}
		
		
		
	}

}
