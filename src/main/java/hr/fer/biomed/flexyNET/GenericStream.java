package hr.fer.biomed.flexyNET;

import hr.fer.biomed.flexyNET.CallbackActionInterface.CallbackArgument;
import hr.fer.biomed.util.Converter;

import java.io.IOException;
import java.util.Arrays;

public class GenericStream {
	
	/*
	 * Erro handling:
	 * Prekid komunikaciej ili drugi razlozi zbog kojih stream nije dalje 
	 * koristiti ne rezulira u greski pri sljedecem pozivu stream funkcija, 
	 * stream se postavlja u FREE STATE 
	 */
	
	
	
	/*
	 * FlexiNET sa stream podrskom
	 * Stream komandni ostovi zapakirani su u broj sekvence podatkovnog paketa
	 * Kod startanja stream-a podatci koji su manji od velicine datagrama
	 * stream ima isto ponasanje kao clasicna ne stream komunikacija. Sa dodatkom
	 * provjere broja sekvence koji je u tom slucaju 0
	 * U sljedecam funkcijama koristiti ce se pojam datagram/paket sto oznacava 
	 * jedan ne rastavljeni skup podataka poslan sa HostLinkInterface.SendPacketToEndpointWithMyAdress funckijom
	 *  
	 * Razlikujemo dva stanja "STREAM_COMMAND_START_SINGLE_PACKET" i "STREAM_COMMAND_START_MULTIPLE_PACKET"
	 * kod STREAM_COMMAND_START_SINGLE_PACKET datagram sadrzi sve podatke stream-a odminah je poslano sa SEND_COMPLETE statusom
	 * kod STREAM_COMMAND_START_MULTIPLE_PACKET poslan je samo dio podataka stream-a i ocekuje se da ce se ostali
	 * dijelovi podataka kasnije poslati ako je to automacki 
	 * 
	 * Transition table
	 * 
	 * FREE_STATE				->  			sending  					-> 			WAIT_OF_START_REPLY_STATE	->		
	 * 00STREAM_COMMAND_START_MULTIPLE_PACKET or 00STREAM_COMMAND_START_SINGLE_PACKET + tipString
	 * 
	 * WAIT_OF_START_REPLY_STATE	->		receive						-> 			FREE_STATE 					-> 			
	 * STREAM_COMMAND_STREAM_REJECTED
	 * 
	 * WAIT_OF_START_REPLY_STATE	->		receive						-> 			SENDING_MORE_DATA_STATE		-> 			
	 * 01STREAM_COMMAND_MORE_DATA
	 * 
	 * WAIT_OF_START_REPLY_STATE	->		receive						-> 			SEND_COMPLETE_WAIT_FOR_REPLY_STREAM_STATE	-> 			
	 * 00STREAM_COMMAND_SEND_COMPLETED
	 * 
	 * SENDING_MORE_DATA_STATE		->		sending  					-> 			WAIT_FOR_SEQ_NUMBER_ACK_STATE	->		
	 * 01STREAM_COMMAND_MORE_DATA or 00STREAM_COMMAND_SEND_COMPLETED
	 * + NEXT_SEQ_numberINT_NUMBER(Lowest 4 bits
	 * 
	 * WAIT_FOR_SEQ_NUMBER_ACK_STATE->		receive						-> 			SENDING_MORE_DATA_STATE		->		
	 * 0110STREAM_COMMAND_ACK_WITH_SEQ_NUMBER + CURRENT_SEQ_numberINT_NUMBER(Lowest 4 bits
	 * 
	 * WAIT_FOR_SEQ_NUMBER_ACK_STATE->		receive						-> 			SEND_COMPLETE_WAIT_FOR_REPLY_STREAM_STATE		->		
	 * 0110STREAM_COMMAND_ACK_WITH_SEQ_NUMBER + CURRENT_SEQ_numberINT_NUMBER(Lowest 4 bits)
	 * 
	 * SEND_COMPLETE_WAIT_FOR_REPLY_STREAM_STATE->		waits /optional	-> 			RECEIVE_COMPLETE_STATE
	 * Ovaj state se koristi ako z stream koji je obavio primanje i slanje istovremeno istovremeno
	 * 
	 * SEND_COMPLETE_STATE			->		user action					-> 			FREE_STATE	(optional)		
	 * 
	 * SEND_COMPLETE_STATE			->		receive						-> 			SEND_COMPLETE_WAIT_FOR_REPLY_STREAM_STATE  (optional, istovremeno slanje i primanje)		->		
	 * 00STREAM_COMMAND_SEND_COMPLETED
	 * 
	 * FREE_STATE					->		receive						-> 			WAIT_ON_MORE_START_STREAMED_DATA_STATE		->		
	 * 00STREAM_COMMAND_START_SINGLE_PACKET or 00STREAM_COMMAND_START_MULTIPLE_PACKET + tipString
	 * 
	 * WAIT_ON_MORE_START_STREAMED_DATA_STATE->		sending						-> 			SEND_TO_RECEIVE_MORE_DATA_STATE		->		
	 * 10STREAM_COMMAND_ACCEPT_STREAM or 
	 * SEND_REPLY_ON_START_TO_RECEIVE_MORE_DATA_STATE -> 10STREAM_COMMAND_STREAM_REJECTED ???
	 * 
	 * SEND_REPLY_ON_START_STATE	->		callback, user				-> 			GENERIC_STREAM_RECEIVE_COMPLETE_STATE (optional, ako ima vise podataka na startu)
	 * 
	 * SEND_TO_RECEIVE_MORE_DATA_STATE->	receive						-> 			RECEIVE_DATA_STATE		->		
	 * 01STREAM_COMMAND_MORE_DATA or 00STREAM_COMMAND_SEND_COMPLETED
	 * 
	 * RECEIVE_DATA_STATE			->		sending						-> 			SEND_ACK_WAIT		->		
	 * 01STREAM_COMMAND_ACK_WITH_SEQ_NUMBER + CURRENT_SEQ_numberINT_NUMBER(Lowest 4 bits)
	 * 
	 * SEND_ACK_WAIT				->		condition					-> 			RECEIVE_DATA_STATE
	 * 
	 * SEND_ACK_WAIT				->		receive (with last data)	-> 			GENERIC_STREAM_RECEIVE_COMPLETE_STATE or
	 *  															GENERIC_STREAM_RECEIVE_COMPLETE_WAIT_REPLY_SEND_STATE
	 * 
	 * GENERIC_STREAM_RECEIVE_COMPLETE_STATE	-> user				-> 			FREE_STATE
	 * optional CALBACK ako postoji delegat odna se pointer na stream i on se sada nalazi u stanju GENERIC_STREAM_RECEIVE_COMPLETE_STATE
	 *  
	 * GENERIC_STREAM_RECEIVE_COMPLETE_WAIT_REPLY_SEND_STATE	-> user				-> 			FREE_STATE		
	 * 																	(SET_AUTO_REPLY_ON_NEW_STREAM_STATE for auto response)
	 * 
	 * SET_AUTO_REPLY_ON_NEW_STREAM_STATE	-> SEND_COMPLETE			-> 			FREE_STATE
	 * 
	 * RECEIVE_DATA_STATE			->		receive						-> 			RECEIVE_DATA_STATE		->		
	 * 														00STREAM_COMMAND_ACK_WITH_SEQ_NUMBER + NEXT_SEQ_numberINT_NUMBER(Lowest 4 bits)
	 * 
	 * >Stream pocetka
	 * FREE_STATE
	 * public int StartOutgoingStream(flexyNet connection, int EndpointAdress,int EndpointPort, int type, string name,
	 *               byte Data[],bool streamed, bool WaitForReplyStream) throws Exception
	 * 
	 * FREE_STATE					->	 SendPacketToEndpointWithMyAdress	-> WAIT_ON_START_REPLY
	 * 
	 * WAIT_ON_START_REPLY			->	STREAM_COMMAND_STREAM_REJECTED		-> FREE_STATE
	 * 
	 * WAIT_ON_START_REPLY			->	STREAM_COMMAND_ACCEPT_STREAM		-> WAIT_TO_SEND_MORE_DATA
	 * 
	 * WAIT_ON_START_REPLY			->	STREAM_COMMAND_ACCEPT_STREAM		-> RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM
	 * + postavlja se flag WaitToReceiveFullReply
	 * 
	 * WAIT_TO_SEND_MORE_DATA		->	SendPacketToEndpointWithMyAdress	-> WAIT_ON_SEQ_NUMBER_ACK
	 * 
	 * WAIT_ON_SEQ_NUMBER_ACK		->	RecvPacketFromEndpoint				-> WAIT_ON_SEQ_NUMBER_ACK
	 * treba baciti error i vratiti flag da je doslo do greske na streamu
	 * 
	 * osiguri sekvencu slanja
	 * 
	 * WAIT_ON_SEQ_NUMBER_ACK		->	RecvPacketFromEndpoint				-> WAIT_TO_SEND_MORE_DATA	Dokle god ima jos data za slati 
	 * Slanje podataka od WAIT_ON_SEQ_NUMBER_ACK prema WAIT_TO_SEND_MORE_DATA dogada se automatski ne treba interakcija korisnika
	 * 
	 * WAIT_ON_SEQ_NUMBER_ACK		->	RecvPacketFromEndpoint				-> COMPLETE_SEND_STATE
	 * 
	 * COMPLETE_SEND_STATE			->	Optional za korisnika				-> RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM
	 * a korisnik treba set flag WaitForReplyStream
	 */
	
	
	public static final int STREAM_COMMAND_START_SINGLE_PACKET       =0x10;
	public static final int STREAM_COMMAND_START_MULTIPLE_PACKET     =0x20;
	public static final int STREAM_COMMAND_MORE_DATA                 =0x30;
	public static final int STREAM_COMMAND_SEND_COMPLETED            =0x40;
	public static final int STREAM_COMMAND_ACCEPT_STREAM             =0x50;
	public static final int STREAM_COMMAND_ACK_WITH_SEQ_NUMBER       =0x60;
	public static final int STREAM_COMMAND_SEQUENCE_ERROR            =0x70;
	public static final int STREAM_COMMAND_STREAM_REJECTED           =0x80;
	public static final int STREAM_COMMAND_NOT_ENOUGH_MEMMORY        =0x90;
	public static final int STREAM_COMMAND_ERROR                     =0xA0;
	
	public static final int STREAM_STATE_DISABLED                    =0;
	public static final int STREAM_STATE_FREE                        =1;
	public static final int STREAM_STATE_WAIT_TO_SEND_START          =2;
	public static final int STREAM_STATE_WAIT_ON_START_REPLY         =3;
	public static final int STREAM_STATE_WAIT_TO_SEND_MORE_DATA      =4;
	public static final int STREAM_STATE_WAIT_ON_SEQ_NUMBER_ACK      =5;
	public static final int STREAM_STATE_SEND_COMPLETE               =6;
	public static final int STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM=13;
	
	public static final int STREAM_STATE_WAIT_TO_SEND_REPLY_ON_START =7;
	public static final int STREAM_STATE_SEND_TO_RECEIVE_MORE_DATA   =8;
	public static final int STREAM_STATE_WAIT_TO_SEND_SEQ_ACK        =9;
	public static final int STREAM_STATE_RECEIVE_COMPLETE            =10;
	public static final int STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM           =11;
	public static final int STREAM_STATE_WAIT_TO_SEND_ERROR          =12;
	
	public static final int STREAM_PROCESSING_RESULT_ERROR_ADDRESS_PORT_MISMATCH=-3;
	public static final int STREAM_PROCESSING_RESULT_ERROR_SEQUENCE  =-2;
	public static final int STREAM_PROCESSING_RESULT_ERROR           =-1;
	public static final int STREAM_PROCESSING_RESULT_OK              =0; // processed well
	public static final int STREAM_PROCESSING_RESULT_RECEIVED_DONE   =1; // stream is received complete
	public static final int STREAM_PROCESSING_RESULT_SENT_DONE   	 =2;
	
	
	
	public static final int   STREAM_DIRECTION_OUTGOING        		 =1;
	public static final int   STREAM_DIRECTION_INCOMING        		 =2;
	
	public static final int   STREAM_INITIAL_SEQUENCE_NUMBER         =0;
	
	public static final int DATA_WIDTH = 100 * 1024;
	
	Object locker=new Object();
	
	public volatile int endpointAdress;
	public volatile int endpointTip_Port;
	
	private volatile int streamState;
	int lastSequenceNumber;
	
	byte data[];
	int dataLength;
	int dataPointer;                //used to mark position of sending or receiving data
	int direction; //defines is stream for sending data or receivig data
	//STREAM_DIRECTION_OUTGOING or STREAM_DIRECTION_INCOMING
	
	
	boolean userActionNeedOnSendComlete;
	boolean waitForReplyStream;
	
	
	public int type;
	public int nameLen;
	public String name;
	
	
	int lastStreamCommand; //not set by the user, must be avalible for data store
	int mySteamNumber;
		
	private int sendTimeTimeoutPeriod;
	private int sendTimeTimeoutCounter;
	private int receiveTimeTimeoutPeriod;
	private int receiveTimeTimeoutCounter;
	
	int applicationMaxTimeoutCounter;
	int applicationMaxTimeoutPeriod;
	
	flexyNetPacket responsePacket;
	flexyNet streamConnection; 
	
	private CallbackActionInterface CalbackDelegate;
	boolean CallbackOnSendComlete;
	boolean CallbackOnReceiveComlete;
	
		
	public GenericStream(int ReceiveTimeTimeoutPeriod, int SendTimeTimeoutPeriod, int ApplicationMaxTimeoutPeriod, int myStreamNumber) {
		SetFreeStream();
		
		responsePacket=new flexyNetPacket(true);
		sendTimeTimeoutPeriod=SendTimeTimeoutPeriod;
		receiveTimeTimeoutPeriod=ReceiveTimeTimeoutPeriod;
		
		applicationMaxTimeoutPeriod=ApplicationMaxTimeoutPeriod;
		
		data=new byte[DATA_WIDTH];
		mySteamNumber=myStreamNumber;
	}
	
		
	
	public int PrecessStreamPacket(flexyNetPacket packet, flexyNet connection) throws Exception
	{		
		synchronized (locker) {
			
			lastStreamCommand=Converter.byteToInt(packet.Data[0])&0xF0;
			int streamSequenceNumber=Converter.byteToInt(packet.Data[0])&0x0F;
			receiveTimeTimeoutCounter=0;
		
			switch(streamState)
			{
				case STREAM_STATE_FREE:
				case STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM:
					//free stream first prcess packet it must be start of data packet
					if((lastStreamCommand!=STREAM_COMMAND_START_SINGLE_PACKET)&&
						(lastStreamCommand!=STREAM_COMMAND_START_MULTIPLE_PACKET))
						return STREAM_PROCESSING_RESULT_ERROR;
					
					if(streamSequenceNumber!=STREAM_INITIAL_SEQUENCE_NUMBER){
						//the error goes back to the sender of this packet
						endpointAdress=packet.SourceAdr;
						endpointTip_Port=packet.Tip_Port;
						streamConnection=connection;
						streamState=STREAM_STATE_WAIT_TO_SEND_ERROR;
						DoTransactionActions();
						return STREAM_PROCESSING_RESULT_ERROR;	
					}
					
					//stream is inicated return posible that stream is send in timeout clock cycle
					//if stream was realedy send check stream is originating from same device 
					
					if(streamState==STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM)
					{
						//vec je poslan ali se ceka da ostali host inicira nov stream, neovisan od primljenog kao odgovor
						if((endpointAdress!=packet.SourceAdr)||(endpointTip_Port!=packet.Tip_Port))
						{
							//vise skupa hostova se skupa pokusava spojit s ovim endpoint maze stream i 
							//zahtjeva da svi ponove zahtjev za komunikaciju
							streamState=STREAM_STATE_WAIT_TO_SEND_ERROR;
							DoTransactionActions();
							return STREAM_PROCESSING_RESULT_ERROR;							
						}
					}
					else
					{
						endpointAdress=packet.SourceAdr;
						endpointTip_Port=packet.Tip_Port;
					
					}
					
					direction=STREAM_DIRECTION_INCOMING;
					lastSequenceNumber=streamSequenceNumber;
					dataPointer=0;
					int tempDataPointer=3;
					streamConnection=connection;
										
					this.type=Converter.byteToInt(packet.Data[1]);
					
					nameLen=Converter.byteToInt(packet.Data[2]);
					if(nameLen>0)
					{
						this.name="";						
					}
					
					else
						this.name=null;
					
					
					
					for(int x=0;x<nameLen;x++)
					{
						this.name+=(char)packet.Data[tempDataPointer++]; //pripremi podatke na osnovi char-a
					}
					
					
					int _dataToCopy=(packet.DataLen+1)-tempDataPointer;
					System.arraycopy(packet.Data, tempDataPointer, data, dataPointer, _dataToCopy);
					
					dataPointer+=_dataToCopy;
					tempDataPointer+=_dataToCopy;
					
					//set repley data
					streamState=STREAM_STATE_WAIT_TO_SEND_REPLY_ON_START;
					responsePacket.Data[0]=(byte)(STREAM_COMMAND_ACCEPT_STREAM|lastSequenceNumber);
					responsePacket.DataLen=0;
					
					
					ResetSendTimeoutCounter(); //nije doslo do prekida komunikacije
					
					DoTransactionActions();
					//vrati razinu success-a obavljanja akcije
					if(lastStreamCommand==STREAM_COMMAND_START_SINGLE_PACKET)
					{
						//dobio je sve podatke u armoniki je i poslao ospovjed
						return STREAM_PROCESSING_RESULT_RECEIVED_DONE;
					}
					return STREAM_PROCESSING_RESULT_OK;
					
				
				case STREAM_STATE_WAIT_ON_START_REPLY:
					
					//checke adresu porta jel isti
					if((packet.SourceAdr!=this.endpointAdress)||(packet.Tip_Port!=this.endpointTip_Port))
					{
						SetFreeStream();	
						return STREAM_PROCESSING_RESULT_ERROR;
						
					}
					
					if(lastStreamCommand!=STREAM_COMMAND_ACCEPT_STREAM)
					{
						SetFreeStream();	
						return STREAM_PROCESSING_RESULT_ERROR;
					}
					
					
					if(streamSequenceNumber!=lastSequenceNumber)
					{
						//neocekivani broj sekvence
						streamState=STREAM_STATE_WAIT_TO_SEND_ERROR;
						DoTransactionActions(); //obavi saljenje response store
						return STREAM_PROCESSING_RESULT_ERROR;
					}
									
					
					if(lastStreamCommand==STREAM_COMMAND_STREAM_REJECTED)
					{
						SetFreeStream();
						return STREAM_PROCESSING_RESULT_ERROR;
						
					}
					
					if(dataPointer>=dataLength)
					{
						
						if(waitForReplyStream)
						{
							//ako se ceka response stream
							//nista se ne salje 
							streamState=STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM;
							ResetApplicationTimeout();
							return STREAM_PROCESSING_RESULT_OK; //done sending												
							
						}
						else{
							
							if(!userActionNeedOnSendComlete)
							{
								SetFreeStream();
								return STREAM_PROCESSING_RESULT_OK;
							}
							
							streamState=STREAM_STATE_SEND_COMPLETE;
							ResetApplicationTimeout();
							return STREAM_PROCESSING_RESULT_SENT_DONE;
						}
						
						
					}
					
					//send new load of data 						
					int tempPacketPointer=1;
					lastSequenceNumber=(lastSequenceNumber+1)&0x0F; //incrementation sequance number
					
					_dataToCopy=dataLength-dataPointer;
					if((_dataToCopy+tempPacketPointer)>responsePacket.Data.length)
					{
						_dataToCopy=responsePacket.Data.length-tempPacketPointer; //krati se podatci koje se kopiraju
					}
					
					System.arraycopy(data,dataPointer,responsePacket.Data,tempPacketPointer,_dataToCopy);
					tempPacketPointer+=_dataToCopy;
					dataPointer+=_dataToCopy;
					
					if(dataPointer>=dataLength)
					{
						//all data sent
						responsePacket.Data[0]=(byte)(STREAM_COMMAND_SEND_COMPLETED|lastSequenceNumber);
						
					}
					else
					{
						responsePacket.Data[0]=(byte)(STREAM_COMMAND_MORE_DATA|lastSequenceNumber);
					}
					
					streamState=STREAM_STATE_WAIT_TO_SEND_MORE_DATA;
					responsePacket.DataLen=tempPacketPointer-1;
					
					ResetSendTimeoutCounter();//postavi sto je doslo do interakcije
					DoTransactionActions();  //obavi saljenje response stream0
					return STREAM_PROCESSING_RESULT_OK; //done sending
					
					
					
				
				
				case STREAM_STATE_WAIT_ON_SEQ_NUMBER_ACK:
					
					//checke adresu porta jel isti
					if((packet.SourceAdr!=this.endpointAdress)||(packet.Tip_Port!=this.endpointTip_Port))
					{
						SetFreeStream();	
						return STREAM_PROCESSING_RESULT_ERROR;
						
					}
					
					if(lastStreamCommand!=STREAM_COMMAND_ACK_WITH_SEQ_NUMBER)
					{
						SetFreeStream();	
						return STREAM_PROCESSING_RESULT_ERROR;
					}
					
					if(streamSequenceNumber!=lastSequenceNumber)
					{
						//Sequence error
						streamState=STREAM_STATE_WAIT_TO_SEND_ERROR;
						DoTransactionActions(); //obavi saljenje response store
						return STREAM_PROCESSING_RESULT_ERROR;
					}
									
					
					if(dataPointer>=dataLength)
					{
						if(waitForReplyStream)
						{
							//ako se ceka response stream
							//nista se ne salje 
							streamState=STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM;
							ResetApplicationTimeout();
							return 	STREAM_PROCESSING_RESULT_OK; //done sending
							
						}
						else{
							
							if(!userActionNeedOnSendComlete)
							{
								SetFreeStream();
								return 	STREAM_PROCESSING_RESULT_OK;
							}
							
							streamState=STREAM_STATE_SEND_COMPLETE;
							ResetApplicationTimeout();
							return 	STREAM_PROCESSING_RESULT_SENT_DONE;
						}
						
					}
					
					//send new load of data 						
					tempPacketPointer=1;
					lastSequenceNumber=(lastSequenceNumber+1)&0x0F; //incrementation sequance number
					
					_dataToCopy=dataLength-dataPointer;
					if((_dataToCopy+tempPacketPointer)>responsePacket.Data.length)
					{
						_dataToCopy=responsePacket.Data.length-tempPacketPointer; //krati se podatci koje se kopiraju
					}
					
					System.arraycopy(data,dataPointer,responsePacket.Data,tempPacketPointer,_dataToCopy);
					tempPacketPointer+=_dataToCopy;
					dataPointer+=_dataToCopy;
					
					if(dataPointer>=dataLength)
					{
						//all data sent
						responsePacket.Data[0]=(byte)(STREAM_COMMAND_SEND_COMPLETED|lastSequenceNumber);
						
					}
					else
					{
						responsePacket.Data[0]=(byte)(STREAM_COMMAND_MORE_DATA|lastSequenceNumber);
					}
					
					streamState=STREAM_STATE_WAIT_TO_SEND_MORE_DATA;
					responsePacket.DataLen=tempPacketPointer-1;
					
					ResetSendTimeoutCounter();//postavi sto je doslo do interakcije
					DoTransactionActions();  //obavi saljenje response stream0
					return 	STREAM_PROCESSING_RESULT_OK; //done sending
					
					
					
					
					
				
				case STREAM_STATE_SEND_TO_RECEIVE_MORE_DATA:
					//checke adresu porta jel isti
					if((packet.SourceAdr!=this.endpointAdress)||(packet.Tip_Port!=this.endpointTip_Port))
					{
						SetFreeStream();	
						return STREAM_PROCESSING_RESULT_ERROR;
					}
					
					if(!((lastStreamCommand==STREAM_COMMAND_MORE_DATA)||(lastStreamCommand==STREAM_COMMAND_SEND_COMPLETED)))
					{
						SetFreeStream();	
						return STREAM_PROCESSING_RESULT_ERROR;
					}
					
					if(streamSequenceNumber!=((lastSequenceNumber+1)&0x0F))
					{
						//Sequence error
						streamState=STREAM_STATE_WAIT_TO_SEND_ERROR;
						DoTransactionActions(); //obavi saljenje response store
						return STREAM_PROCESSING_RESULT_ERROR;
					}
					
					lastSequenceNumber=streamSequenceNumber;
					tempDataPointer=1;
					
					if((dataPointer+(packet.DataLen+1))>=data.length) //povecaj memoriju za increment
					{
						data = Arrays.copyOf(data, data.length + DATA_WIDTH);
					}
					_dataToCopy=(packet.DataLen+1)-tempDataPointer;
					System.arraycopy(packet.Data, tempDataPointer, data, dataPointer, _dataToCopy);
					
					dataPointer+=_dataToCopy;
					tempDataPointer+=_dataToCopy;
					
					//set repley data
					streamState=STREAM_STATE_WAIT_TO_SEND_SEQ_ACK;
					responsePacket.Data[0]=(byte)(STREAM_COMMAND_ACK_WITH_SEQ_NUMBER|lastSequenceNumber);
					responsePacket.DataLen=0;
					
					
					ResetSendTimeoutCounter(); //nije doslo do prekida komunikacije
					
					DoTransactionActions();
					//vrati razinu success-a obavljanja akcije
					if(lastStreamCommand==STREAM_COMMAND_SEND_COMPLETED)
					{
						//dobio je sve podatke u armoniki je i poslao ospovjed
						return STREAM_PROCESSING_RESULT_RECEIVED_DONE;
					}
					return STREAM_PROCESSING_RESULT_OK;
					
					
				
				
				default:
					return STREAM_PROCESSING_RESULT_OK;
					
			}
		
		}
	
	}
	
	public int ReplyOnReceivedStream(flexyNet connection, int EndpointAdress,int EndpointPort, int type, String name,
			byte Data[],boolean UserActionNeedOnSendComlete, boolean WaitForReplyStream) throws Exception
	{

		synchronized (locker) {
			if(streamState!=STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM)
			{
				return -1;			
			}
			else
			{
				return StartOutgoingStream(connection, EndpointAdress, EndpointPort, type,
						name, Data, UserActionNeedOnSendComlete, WaitForReplyStream);
			}
			
		}


	}
	
	public int ReplyOnReceivedStream(int type, String name, 
			byte Data[],boolean UserActionNeedOnSendComlete, boolean WaitForReplyStream) throws Exception
	{
		synchronized (locker) {
			if(streamState!=STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM)
			{
				return -1;			
			}
			else
			{		
				return StartOutgoingStream(streamConnection, endpointAdress, endpointTip_Port, type,
					name, Data, UserActionNeedOnSendComlete, WaitForReplyStream);
			}
			
		}

	}
	
	
	
	public int StartOutgoingStream(CallbackActionInterface callbackMethod, flexyNet connection, int EndpointAdress,int EndpointPort, int type, String name,
			byte Data[],boolean CallbackOnSendComlete, boolean CallbackOnReceiveComlete, boolean WaitForReplyStream) throws Exception
	{
		
		synchronized (locker) { //set only once the stream is started, so a busy stream keeps its callback
			int result=StartOutgoingStream(connection,EndpointAdress,EndpointPort,type,name,Data,true,WaitForReplyStream);
			if(result==0){
				CalbackDelegate=callbackMethod;
				this.CallbackOnSendComlete=CallbackOnSendComlete;
				this.CallbackOnReceiveComlete=CallbackOnReceiveComlete;
			}
			return result;
		}
	}
	
	
	public int StartOutgoingStream(flexyNet connection, int EndpointAdress,int EndpointPort, int type, String name, 
			byte Data[],boolean UserActionNeedOnSendComlete, boolean WaitForReplyStream) throws Exception
	{
		
				
		synchronized (locker) {		
		
			if((streamState!=STREAM_STATE_FREE)&&(streamState!=STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM)) //can be called only from free or wait-for-reply state
			{
				return -1; //user trid to call on non free stream
			}
			
			this.streamConnection=connection;
			
			this.endpointAdress=EndpointAdress;
			this.endpointTip_Port=EndpointPort;
			
			direction=STREAM_DIRECTION_OUTGOING;
			dataLength=Data.length; 
			
			if(Data.length<DATA_WIDTH)
			{
				if(data.length!=DATA_WIDTH)
				data = Arrays.copyOf(data, DATA_WIDTH);	
			}
			else
			{
				data = Arrays.copyOf(data, Data.length);	
			}
			
			for(int x=0;x<dataLength;x++)
			{
				data[x]=Data[x];
			}
			
			dataPointer=0;
			lastSequenceNumber=STREAM_INITIAL_SEQUENCE_NUMBER;
			sendTimeTimeoutCounter=0;
			receiveTimeTimeoutCounter=0;
			
			this.userActionNeedOnSendComlete=UserActionNeedOnSendComlete;
			this.waitForReplyStream=WaitForReplyStream;
			
			int nameLen=0;
			
			if(name==null){
				nameLen=0;
			}
			else
			{
				nameLen=name.length();
			}
			
			
			if(nameLen>0xFC)
				throw new IllegalArgumentException("Ime stream-a je veći od 252 koliko je maksimalno");
			
			
			
			int tempPacketPointer=1;
			responsePacket.Data[tempPacketPointer++]=(byte)type;
			responsePacket.Data[tempPacketPointer++]=(byte)nameLen;
			
			for(int x=0;x<nameLen;x++)
			{
				responsePacket.Data[tempPacketPointer++]=(byte)name.charAt(x); //pripremi podatke na osnovi char-a
			}
			
			
			
			while((tempPacketPointer<responsePacket.Data.length)&&(dataPointer<dataLength))
			{
				responsePacket.Data[tempPacketPointer++]=data[dataPointer++];
				
			}
			
			
			if(dataPointer>=dataLength)
			{
				//all data fits in the first packet
				responsePacket.Data[0]=(byte)(STREAM_COMMAND_START_SINGLE_PACKET|lastSequenceNumber);
			}
			else
			{
				responsePacket.Data[0]=(byte)(STREAM_COMMAND_START_MULTIPLE_PACKET|lastSequenceNumber);
			}
			
			
			streamState=STREAM_STATE_WAIT_TO_SEND_START;
			this.lastStreamCommand=Converter.byteToInt(responsePacket.Data[0])&0xF0;			
			responsePacket.SetDataLen(tempPacketPointer);
			
			ResetSendTimeoutCounter();		
			
			DoTransactionActions();
			return 0;
			
		}
		
		
	}
	
	
	
	public void DoTransactionActions() throws Exception
	{
		synchronized (locker)
		{
			switch(streamState)
			{
				
				case STREAM_STATE_WAIT_TO_SEND_ERROR:
					responsePacket.Data[0]=(byte)STREAM_COMMAND_ERROR;
					responsePacket.DataLen=0;
					boolean result=streamConnection.SendPacketToEndpointWithMyAdress(responsePacket,this.endpointAdress,this.endpointTip_Port);	
					if(!result)
						return;
					SetFreeStream();
					break;
			
			
				case STREAM_STATE_WAIT_TO_SEND_START: //responsePacket has out data set in StartStream routine
				{
					result=streamConnection.SendPacketToEndpointWithMyAdress(responsePacket,this.endpointAdress,this.endpointTip_Port);
					if(!result)
						return;
					ResetReceiveTimeoutCounter();
					streamState=STREAM_STATE_WAIT_ON_START_REPLY;
				}
				break;
			
				case STREAM_STATE_WAIT_TO_SEND_MORE_DATA: //response packet has new data set in PrecessStreamPacket
					result=streamConnection.SendPacketToEndpointWithMyAdress(responsePacket,this.endpointAdress,this.endpointTip_Port);
					if(!result)
						return;
					ResetReceiveTimeoutCounter();
					streamState=STREAM_STATE_WAIT_ON_SEQ_NUMBER_ACK;
					
					break;
					
				case STREAM_STATE_WAIT_TO_SEND_REPLY_ON_START: //read stored responsePacket
				{
					result=streamConnection.SendPacketToEndpointWithMyAdress(responsePacket,this.endpointAdress,this.endpointTip_Port);
					if(!result)
						return;		
					ResetReceiveTimeoutCounter();
					
					if(lastStreamCommand==STREAM_COMMAND_START_SINGLE_PACKET)
					{
						//ako je primljen ceo stream na posetku
						streamState=STREAM_STATE_RECEIVE_COMPLETE;
						dataLength=dataPointer; //store size of data
						ResetApplicationTimeout();						
					}
					
					if(lastStreamCommand==STREAM_COMMAND_START_MULTIPLE_PACKET)
					{
						//ako primljen multiple packet 
						streamState=STREAM_STATE_SEND_TO_RECEIVE_MORE_DATA;
					}					
				}

					break;
					
								
				case STREAM_STATE_WAIT_TO_SEND_SEQ_ACK:
					result=streamConnection.SendPacketToEndpointWithMyAdress(responsePacket,this.endpointAdress,this.endpointTip_Port);	
					if(!result)
						return;
					ResetReceiveTimeoutCounter();
					if(lastStreamCommand==STREAM_COMMAND_MORE_DATA)
						streamState=STREAM_STATE_SEND_TO_RECEIVE_MORE_DATA;
					if(lastStreamCommand==STREAM_COMMAND_SEND_COMPLETED){
						
						
						streamState=STREAM_STATE_RECEIVE_COMPLETE;
						dataLength=dataPointer; //store size of data
						ResetApplicationTimeout(); //postavi da je doslo do interakcije
					}
					break;
					
				case STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM:
					//cekaj response stream					
					break;
				
				default:
					break;
							
			
			}
		}
	}

	public void ReleseStream(){
		synchronized (locker) {
			SetFreeStream();
		}
		
	}
	
	public void DisableStream(){
		synchronized (locker) {
			this.streamState=STREAM_STATE_DISABLED;
		}
	}
	
	public void IncrementTimeoutCounter(int elapsedTime) throws IOException{
		synchronized (locker) {			
			if(streamState==STREAM_STATE_DISABLED)
				return; //stays disabled until the user frees it
			sendTimeTimeoutCounter+=elapsedTime;
			receiveTimeTimeoutCounter+=elapsedTime;
			
			applicationMaxTimeoutCounter+=elapsedTime;
			
			if(receiveTimeTimeoutCounter>=receiveTimeTimeoutPeriod)
			{
				if(streamState!=STREAM_STATE_FREE)
				if(isCallbackAvailable()){
					
					CalbackDelegate.StreamCalbackAction(this, mySteamNumber, CallbackArgument.CommunicationTimeout);
				}
				
				SetFreeStream(); //release stream			
			}
			
			if(sendTimeTimeoutCounter>=sendTimeTimeoutPeriod)
			{
				if(streamState!=STREAM_STATE_FREE)
						if(isCallbackAvailable()){
							CalbackDelegate.StreamCalbackAction(this, mySteamNumber, CallbackArgument.CommunicationTimeout);
					}			
				SetFreeStream();			
			}
			
			if(applicationMaxTimeoutCounter>=applicationMaxTimeoutPeriod)
			{
				//may occur in cases when stream object is delete or thing like that
				if(streamState!=STREAM_STATE_FREE)
						if(isCallbackAvailable()){
							CalbackDelegate.StreamCalbackAction(this, mySteamNumber, CallbackArgument.CommunicationTimeout);
						}			
				SetFreeStream();		
			}
			
		}
		
	}
	
	public boolean IsStreamEqual(int adress, int port)
	{
		synchronized (locker) {
			if((adress==this.endpointAdress)&&(port==this.endpointTip_Port)&&(streamState>STREAM_STATE_FREE))
				return true;
			else
				return false;	
		}
	}
	
	public int GetStreamState()
	{
		synchronized (locker) {
			return streamState;
		}
		
	}
	
	public flexyNet GetConnection()
	{
		synchronized (locker) {
			return streamConnection;
		}
	}
	
	public boolean IsStreamFree()
	{
		synchronized (locker) {
			if(streamState==STREAM_STATE_FREE)
				return true;
			else
				return false;
		}
	}
	
	public byte[] GetStreamData()
	{
		
		synchronized (locker) {
			ResetApplicationTimeout(); //postavi da je doslo do interakcije
			byte returnByte[]=new byte[dataLength]; //make smallar byte array				
			for(int x=0;x<dataLength;x++)
			{
				returnByte[x]=data[x];
			}
			return returnByte;
		}
		
	}
	
	public void WaitForReplyStream()
	{
		ReadDoneStream(null, false, false, true,false,false);
	}
	
	
	public GenericStream ReadDoneStream(GenericStream returnStreamClass, boolean readReceiveDone, boolean readSendDone, boolean IfReceiveDoneWaitForReply, boolean IfReceiveDoneSetFreeState, boolean IfSendDoneSetFreeState)
	{
		
		synchronized (locker) {
			ResetApplicationTimeout(); //postavi da je doslo do interakcije
			returnStreamClass=null;
			
			if(streamState==STREAM_STATE_RECEIVE_COMPLETE){
				
				if(IfReceiveDoneWaitForReply)
					streamState=STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM;
				
				if(IfReceiveDoneSetFreeState)
					SetFreeStream();
				
				if(readReceiveDone)
				{
					returnStreamClass=new GenericStream(10, 10, 10,mySteamNumber); //init empty stream
					returnStreamClass.type=type;
					returnStreamClass.data=Arrays.copyOf(data, dataLength);
					returnStreamClass.dataLength=dataLength;
					returnStreamClass.endpointAdress=endpointAdress;
					returnStreamClass.endpointTip_Port=endpointTip_Port;										
					returnStreamClass.name=name;
					returnStreamClass.nameLen=nameLen;
					returnStreamClass.streamConnection=streamConnection;
					returnStreamClass.streamState=streamState;					
					return returnStreamClass;
				}
				return null;
					
			
			}
			else if(streamState==STREAM_STATE_SEND_COMPLETE)
			{
				if(IfSendDoneSetFreeState)
				SetFreeStream();
			
				if(readSendDone)
				{
					returnStreamClass=new GenericStream(10, 10, 10,mySteamNumber); //init empty stream
					returnStreamClass.type=type;
					returnStreamClass.data=Arrays.copyOf(data, dataLength);
					returnStreamClass.dataLength=dataLength;
					returnStreamClass.endpointAdress=endpointAdress;
					returnStreamClass.endpointTip_Port=endpointTip_Port;										
					returnStreamClass.name=name;
					returnStreamClass.nameLen=nameLen;
					returnStreamClass.streamConnection=streamConnection;
					returnStreamClass.streamState=streamState;					
				
					return returnStreamClass;
				}
			
			}	
			return null;
		}
	}
	
	
	void ResetApplicationTimeout(){
		synchronized (locker) {
			applicationMaxTimeoutCounter=0; //postavi da je doslo do interakcije
		}
		
	}
	
	void ResetSendTimeoutCounter(){
		synchronized (locker) {
			sendTimeTimeoutCounter=0; //postavi to nije doslo do prekida komunikacije
			applicationMaxTimeoutCounter=0; //postavi da je doslo do interakcije
		}
		
	}
	
	void ResetReceiveTimeoutCounter(){
		synchronized (locker) {
			receiveTimeTimeoutCounter=0; //postavi to nije doslo do prekida komunikacije
			applicationMaxTimeoutCounter=0; //postavi da je doslo do interakcije
		}
		
	}
	
	
	public void GetStreamObjectStatus(int myNumber, Object tempObject[])
	{
		synchronized (locker) {
		
			tempObject[0]=myNumber;
					
			switch(streamState)
			{
				case STREAM_STATE_DISABLED:
					tempObject[1]="DISABLED";
					break;
	
				case STREAM_STATE_FREE:
					tempObject[1]="FREE";
					break;
						
				case STREAM_STATE_WAIT_TO_SEND_START:
					tempObject[1]="WAIT_TO_SEND_START";
					break;									
												
				case STREAM_STATE_WAIT_ON_START_REPLY:
					tempObject[1]="WAIT_ON_START_REPLY";
					break;
												
				case STREAM_STATE_WAIT_TO_SEND_MORE_DATA:
					tempObject[1]="WAIT_TO_SEND_MORE_DATA";
					break;
							
				case STREAM_STATE_WAIT_ON_SEQ_NUMBER_ACK:
					tempObject[1]="WAIT_ON_SEQ_NUMBER_ACK";
					break;
							
				case STREAM_STATE_SEND_COMPLETE:
					tempObject[1]="SEND_COMPLETE";
					break;
					
				case STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM:
					tempObject[1]="SEND_COMPLETE_WAIT_FOR_REPLY_STREAM";
					break;
														
				case STREAM_STATE_WAIT_TO_SEND_REPLY_ON_START:
						tempObject[1]="SEND_REPLY_ON_START";
						break;
														
				case STREAM_STATE_SEND_TO_RECEIVE_MORE_DATA:
							tempObject[1]="SEND_TO_RECEIVE_MORE_DATA";
							break;
														
				case STREAM_STATE_WAIT_TO_SEND_SEQ_ACK:
							tempObject[1]="WAIT_TO_SEND_SEQ_ACK";
							break;
														
				case STREAM_STATE_RECEIVE_COMPLETE:
							tempObject[1]="RECEIVE_COMPLETE";
							break;
				
				case STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM:
							tempObject[1]="RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM";
							break;								
														
				case STREAM_STATE_WAIT_TO_SEND_ERROR:
							tempObject[1]="WAIT_TO_SEND_ERROR";
							break;

				default:
					tempObject[1]="STATE ERROR";
					break;
													
			}
			
			
				
			tempObject[2]=applicationMaxTimeoutCounter;
				
			tempObject[3]=endpointAdress;
			tempObject[4]=endpointTip_Port;
		}
	}
	
	
	
	public void SetFreeStream()
	{
		synchronized (locker) {
			streamState=STREAM_STATE_FREE;
			CalbackDelegate=null; //ukloni delegata
		}
	}
	
	
	public boolean CallCallbackMethod(int connectionNumber, CallbackArgument CallArgument)throws IOException {
		
		synchronized (locker) {
			return CalbackDelegate.StreamCalbackAction(this, connectionNumber, CallArgument);
		}
		
	}
	
	public boolean isCallbackAvailable(){
		synchronized (locker) {
			if(CalbackDelegate!=null){
				return true;
			}
			else{
				return false;	
			}
		}
	}
	
	public boolean isNeedToCallOnReceiveComplete(){
		return this.CallbackOnReceiveComlete;
	}
	
	public boolean isNeedToCallOnSendComplete(){
		return this.CallbackOnSendComlete;
	}
	
	public boolean isNeedToWaitForReplyStream(){
		return this.waitForReplyStream;
	}
	
	public String GetStreamStateString()
	{
		switch(streamState)
		{
			case STREAM_STATE_DISABLED:
				return("DISABLED");

			case STREAM_STATE_FREE:
				return("FREE");
					
			case STREAM_STATE_WAIT_TO_SEND_START:
				return("WAIT_TO_SEND_START");									
											
			case STREAM_STATE_WAIT_ON_START_REPLY:
				return("WAIT_ON_START_REPLY");
											
			case STREAM_STATE_WAIT_TO_SEND_MORE_DATA:
				return("WAIT_TO_SEND_MORE_DATA");
						
			case STREAM_STATE_WAIT_ON_SEQ_NUMBER_ACK:
				return("WAIT_ON_SEQ_NUMBER_ACK");
						
			case STREAM_STATE_SEND_COMPLETE:
				return("SEND_COMPLETE");
													
			case STREAM_STATE_WAIT_TO_SEND_REPLY_ON_START:
					return("SEND_REPLY_ON_START");
													
			case STREAM_STATE_SEND_TO_RECEIVE_MORE_DATA:
						return("SEND_TO_RECEIVE_MORE_DATA");
													
			case STREAM_STATE_WAIT_TO_SEND_SEQ_ACK:
						return("WAIT_TO_SEND_SEQ_ACK");
													
			case STREAM_STATE_RECEIVE_COMPLETE:
						return("RECEIVE_COMPLETE");
			
			case STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM:
						return("RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM");								
													
			case STREAM_STATE_WAIT_TO_SEND_ERROR:
						return("WAIT_TO_SEND_ERROR");
			case STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM:
				return("STREAM_STATE_SEND_COMPLETE_WAIT_FOR_REPLY_STREAM");
			default:
				return("STATE ERROR, STATE: "+Integer.toString(streamState));
												
		}
	}
	
}
