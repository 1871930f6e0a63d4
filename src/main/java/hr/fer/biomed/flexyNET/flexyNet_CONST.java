package hr.fer.biomed.flexyNET;

/**
 * Konstante za protokol.
 */
public class flexyNet_CONST {

	public static final int NETWORK_ADRESS_WIDTH = 2;
	public static final byte TO_CENTRAL = 	0x40;
	/* TIPOVI PODATAKA */
	/** Tip komunikacije koji nije nista specificno definiran */
	public static final byte  TYPE_LOW_LAYER_COM =  0x00;
	/** Tip za registriranje uredjaja */
	public static final byte  TYPE_REGISTER_NODE =  0x01;
	/** Tip za dodjeljivanje adrese */
	public static final byte  TYPE_ASSIGN_ADRESS =  0x02;

	public static final byte  TYPE_REQUEST_SUBSCRIPTION =  0x03;

	/** Tip komunikacije koji nije nista specificno definiran */
	public static final byte  TYPE_LOW_LAYER_SPECIFIC_1 =  0x04;
	public static final byte  TYPE_LOW_LAYER_SPECIFIC_2 =  0x05;
	public static final byte  TYPE_LOW_LAYER_SPECIFIC_3 =  0x06;
	public static final byte  TYPE_LOW_LAYER_SPECIFIC_4 =  0x07;
	public static final byte  TYPE_SEND_LOG = 	 0x0B;
	public static final byte  TYPE_SIGNAL_0 =  0x10;
	public static final byte  TYPE_SIGNAL_1 =  0x11;
	public static final byte  TYPE_SIGNAL_2 =  0x12;
	public static final byte  TYPE_SIGNAL_3 =  0x13;
	public static final byte  TYPE_SIGNAL_4 =  0x14;
	public static final byte  TYPE_SIGNAL_5 =  0x15;
	public static final byte  TYPE_SIGNAL_6 =  0x16;
	public static final byte  TYPE_SIGNAL_7 =  0x17;
	public static final byte  TYPE_SIGNAL_TIME = 0x1C;
	public static final byte  TYPE_DATE_TIME = 0x1D;
	public static final byte  TYPE_REGISTRATION_STREAM = 	0x3F;
	public static final byte  TYPE_DB_STREAM = 	0x41;
	public static final byte  TYPE_ACTIVITY = 	0x46;
	public static final byte  TYPE_BREATHING = 	0x47;
	public static final byte  TYPE_HEARTRATE = 	0x48;
	public static final byte  TYPE_TEMPERATURE = 	0x49;
	
	public static final byte  STREAM_TYPE_FILE = 		0x01;
	public static final byte  STREAM_TYPE_DB_REQUEST = 	0x02;
	public static final byte  STREAM_TYPE_DB_RESPONSE = 0x03;
	
	
	public static final byte  TYPE_SEND_SIN = 0x0F;
	public static final byte  TYPE_NODE_SEND_AUTHORIZATION = 	0x08;
	/** Podatci od nodeova **/
	public static final byte  TYPE_NODE_SEND_DETAILS = 	0x09;
	
	/* Node details */
	/** Network central server **/
	public static final byte NODE_TYPE_OF_SERVER = 	0x01;	
	/** Access Point or Repetitor **/
	public static final byte NODE_TYPE_OF_AP = 	0x02;
	/** PCUser or portable device **/
	public static final byte NODE_TYPE_OF_PC_USER = 	0x03;	
	/** Enddevice with small time to answer or short messages **/
	public static final byte NODE_TYPE_OF_SIMPLE = 	0x04;	
	public static final byte NODE_TYPE_JAVA_PC = 	0x05;
	public static final byte NODE_TYPE_JAVA_MOBILE = 	0x06;
	
	
	public static final byte SUBSCRIPTION_REQUEST = 	0x00;
	public static final byte SUBSCRIPTION_DELETE = 	0x01;
		
	/** Subscription type */
	public static final byte SUBSCRIPTION_TO_ALL = 	0x00;
	public static final byte SUBSCRIPTION_TO_PORT = 	0x01;
	
	/** Port subscription validity */
	/** Transaction done, dont keep connection static request **/
	public static final byte SUBSCRIPTION_REMOVE_STATIC = 	0x00;
	/** Wait for sequentional transaction during specified interval **/
	public static final byte SUBSCRIPTION_REMOVE_TIMEOUT = 	0x01;
	public static final byte SUBSCRIPTION_REMOVE_UNTIL_END_CONNECTION = 	0x02;
	
	
	public static final byte SYNC_BYTE = (byte)0xAA;	
	public static final int ERROR_CHEKSUM_MODE = 0;
	/* Transactions */
	public static final byte PACKET_POINT_TO_POINT = 1;

	/* ANSWER TYPES */
	/**Answer type is SIGNAL, default */
	public static final byte ANSWER_TYPE_SIGNAL = 3;


	/**RC4 mode */
	public static final byte RC4_MODE = 1;
	
	/** predfined main node adresses **/

	/** Central server for packet routing */
	public static final int NODE_ADDRESS_CENTRAL_ROUTER = 1;
	public static final int NODE_ADDRESS_INTERPRETER = 120;
	public static final int NODE_ADDRESS_GENERATOR = 121;
	public static final int NODE_ADDRESS_ECG_MANAGER = 202;
	public static final int NODE_ADDRESS_AP1 = 203;
	public static final int NODE_ADDRESS_TEST_SIGNAL1 = 122;
	public static final int NODE_ADDRESS_Application_Doctor = 123;
	public static final int NODE_ADDRESS_Application_Patient = 124;
	public static final int NODE_ADDRESS_TEST_CLIENT1 = 205;
	public static final int NODE_ADDRESS_TEST_CLIENT2 = 206;
	public static final int NODE_ADDRESS_KIKI = 210;
	public static final int NODE_ADDRESS_JURAJ = 211;
}
