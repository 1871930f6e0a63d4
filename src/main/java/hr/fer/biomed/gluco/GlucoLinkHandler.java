/*
 * Runs a byte-by-byte receive state machine for an ASTM-style serial link and reports complete
 * text frames and end of transmission to a delegate. A background thread started in the
 * constructor drains rxBuffer one byte at a time into ProcessReceivedData. Outgoing control bytes
 * go through sendByteDelegate under locker. The link state starts as Unknown, and only EOT sets
 * Idle. An ENQ is therefore answered with NAK until an EOT has been seen with data transfer
 * enabled. After that, ENQ gets ACK and each frame runs from STX through frame number, text and
 * checksum to LF.
 */
package hr.fer.biomed.gluco;

import hr.fer.biomed.flexyNET.FifoClass;
import hr.fer.biomed.util.Converter;

public class GlucoLinkHandler 
{
	public enum ASTMLinkAction
	{
		ReceivedTextFrame,
		EOT
	}
	
	/**
	 * These int values, not the enum, are what ProcessReceivedText receives.
	 */
	public static final int LinkAction_ReceivedTextFrame = 1;
	public static final int LinkAction_EOT = 2;
	
	public enum ASTMLinkState
	{
		Unknown,
		Idle,
		WaitStartOfText,
		WaitFN, 
		WaitEndOfText,
		WaitLF,
		FrameNumberERROR,
		FrameSizeERROR
	}
	
	Object locker = new Object();
	
	boolean DataTransferModeEnabled = false;
	boolean RemoteCommandModeEnabled = false;
	boolean DisableLinkAfterTransfer = true;
	ASTMLinkState connectionState = ASTMLinkState.Unknown;
	
	/**
	 * Positions 254 and 255 also carry the CR index and byte count after a good frame.
	 */
	static final int RX_FRAME_SIZE = 256;
	short[] RxFrame = new short[RX_FRAME_SIZE];
	int RxFramePosition = 0;
	
	int lastFrameNumber = 0;
	/**
	 * Running sum of the frame number and every stored frame byte. CheckCheksumOK removes the
	 * trailing three bytes before comparing.
	 */
	int tempCheksum;
	
	/**
	 * Set by CheckCheksumOK when the byte before the checksum is ETX (3). EOT uses it to decide
	 * whether to disable the link.
	 */
	boolean endOfFrame = false;
	public String tempText = "";
	
	GlucoSendByteInterface sendByteDelegate;
	GlucoProcessReceivedTextInterface processReceivedTextDelegate;	
	FifoClass rxBuffer;

	public GlucoLinkHandler(GlucoSendByteInterface sendByteDelegate, 
			GlucoProcessReceivedTextInterface processReceivedTextDelegate,
			FifoClass rxBuffer) 
	{
		this.sendByteDelegate = sendByteDelegate;
		this.processReceivedTextDelegate = processReceivedTextDelegate;
		this.rxBuffer = rxBuffer;
		// Field initializers run before the constructor body, so byteForward already exists here.
		byteForward.start();
	}

	public boolean isDataTransferModeEnabled ()
	{
		return DataTransferModeEnabled;
	}

	public boolean isDisableLinkAfterTransfer() 
	{
		return DisableLinkAfterTransfer;
	}

	public void DisableConnecting()
	{
		DataTransferModeEnabled = false;
		RemoteCommandModeEnabled = false;
	}
	
	public void EnableDataTransferMode()
	{
		DataTransferModeEnabled = true;
		RemoteCommandModeEnabled = false;
	}
	
	public void EnableRemoteCommandMode()
	{
		DataTransferModeEnabled = false;
		RemoteCommandModeEnabled = true;
	}
		
	private void SendByte(byte data) 
	{		
		if (sendByteDelegate == null)
			return;
		synchronized (locker) {
			sendByteDelegate.SendByte(data);
		}		
	}
	
	public void SendACK()
	{
		SendByte((byte)0x6);//Acknowledge character
	}
	
	public void SendNAK()
	{
		SendByte((byte)0x15);//Negative Acknowledge character
	}
	
	public void Send(byte data)
	{
		SendByte(data);
	}
	
	/**
	 * While rxBuffer is set, it re-enables data transfer mode on every pass, so a
	 * DisableConnecting made at EOT lasts only until the next pass. Exceptions are printed and the
	 * loop keeps going.
	 */
	private Thread byteForward = new Thread () 
	{
		public void run() 
		{
			setName("Gluco Forward Thread");
			Thread.currentThread().setPriority(MIN_PRIORITY);
			while (true) 
			{
				try 
				{
					if (rxBuffer!=null)
					{
						EnableDataTransferMode();							
						if (rxBuffer.DataStored() >0)
							ProcessReceivedData(Converter.byteToShort(rxBuffer.ReadByteFromFIFO()));
						else
							Thread.sleep(50);						
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	};
	
	
	public void ProcessReceivedData(short data)
	{	
		System.out.println("RX: " + Integer.toString(data) + "  " + (char)data);
		
		// ENQ is checked before the mode check, so it is answered in any mode.
		if (data == 0x05) //ENQ
		{
			if (connectionState != ASTMLinkState.Idle) 
			{
				SendByte((byte)0x15);//Negative Acknowledge character
				System.out.println("NAK...");
				return;
			}
			
			if (DataTransferModeEnabled)
			{
				SendByte((byte)0x06);//Acknowledge character
				connectionState = ASTMLinkState.WaitStartOfText;
				System.out.println("ACK, WaitStartOfText...");
				return;
			}
			
			System.out.println("ENQ unhandled..." + connectionState.toString());
			return;
		}	
		if (DataTransferModeEnabled)
		{
			if (data == 0x04) //EOT
			{
				// The next frame must then carry number 0x31 ('1').
				lastFrameNumber = 0x30;
				if (DisableLinkAfterTransfer && endOfFrame) 
				{
					DisableConnecting();
					endOfFrame = false;
				}
				if ( processReceivedTextDelegate!= null )
					processReceivedTextDelegate.ProcessReceivedText(LinkAction_EOT);
				connectionState = ASTMLinkState.Idle;
				System.out.println("DataTransferModeEnabled: ASTMLinkState.Idle...");
				return;
			}
			
			// States not listed here, including FrameSizeERROR, ignore bytes until an EOT returns
			// the link to Idle.
			switch (connectionState) 
			{
				case WaitStartOfText:				
					if (data == 0x02) //STX: Start of text:
					{
						RxFramePosition = 0;
						tempCheksum = 0;
						endOfFrame = false;
						connectionState = ASTMLinkState.WaitFN;
					}					
					break;
					
				case WaitFN:
					// The frame number byte counts toward the checksum.
					tempCheksum += data;
					int nextFrameNumber = lastFrameNumber+1;
					
					// Frame numbers cycle from 0x31 to 0x37 and then wrap to 0x30, as in '7'
					// followed by '0'.
					if (nextFrameNumber > 0x37)
						nextFrameNumber = 0x30;
					
					if (data == nextFrameNumber) 
					{
						lastFrameNumber = nextFrameNumber;
						connectionState = ASTMLinkState.WaitLF;
					} 
					else 
					{
						tempText = "\nExpected FN:" + String.valueOf(nextFrameNumber) + "   get:" + String.valueOf(data);												
						System.out.println("FrameNumberERROR " + tempText);
						SendByte((byte)0x15);//Negative Acknowledge character
						connectionState = ASTMLinkState.WaitStartOfText;
					}					
					break;
					
				case WaitLF:
					if (data == 0x0A) //LF
					{ 
						// A good frame gets no ACK from this method.
						if (CheckCheksumOK())
						{						
							RxFrame[255] = (short) RxFramePosition;
							RxFrame[254] = (short) GetTextLen();
							connectionState = ASTMLinkState.WaitStartOfText;
							System.out.println("Received Line:" + GetText());
							if ( processReceivedTextDelegate!= null )
								processReceivedTextDelegate.ProcessReceivedText(LinkAction_ReceivedTextFrame);
							return;
						}
						
						System.out.println("Cheksum Error:");
						SendByte((byte)0x15);//Negative Acknowledge character												
						// Stepping the number back, with 0x30 wrapping to 0x37, lets a resent
						// frame reuse the same number.
						if (lastFrameNumber == 0x30)
							lastFrameNumber = 0x37;
						else
							lastFrameNumber--;
						connectionState = ASTMLinkState.WaitStartOfText;
						break;
					} 
					else 
					{
						tempCheksum += data;
						RxFrame[RxFramePosition++] = data;
						// When 256 bytes are stored without an LF, the frame is dropped.
						if (RxFramePosition >= RX_FRAME_SIZE) {
							RxFramePosition = 0;
							connectionState = ASTMLinkState.FrameSizeERROR;
							System.out.println("Gluco: Error RxFramePosition >= RX_FRAME_SIZE");
						}						
					}
					break;
			}
		}
	}
	
	/**
	 * Returns the index of the first CR within positions 0 to 253, or -1 if there is none.
	 */
	public int GetTextLen()
	{
		for(int i=0; i<254; i++)
			if (RxFrame[i] == 0x0d)
				return i;
		return(-1);
	}
	
	/**
	 * Includes every stored byte, so the terminator, checksum characters and CR appear as well.
	 */
	public String GetText()
	{
		String returnString = "";		
		for(int i=0; i<RxFramePosition; i++)
		{
			returnString += (char)RxFrame[i];
		}
		returnString += "\n";
		return(returnString);
	}
	
	public boolean CheckCheksumOK()
	{
		int Cheksum;
		
		// A frame shorter than 7 bytes cannot hold text, a terminator, two checksum digits and CR,
		// so it fails.
		if (RxFramePosition < 7)
			return (false);
		
		tempCheksum -= RxFrame[RxFramePosition-1]; //\r
		tempCheksum -= RxFrame[RxFramePosition-2]; //Cheksum (low digit)
		tempCheksum -= RxFrame[RxFramePosition-3]; //Cheksum (high digit)
			
		if (RxFrame[RxFramePosition-4] == 3) //ETX: End of text:
			endOfFrame = true;

		Cheksum = HexToInt(RxFrame[RxFramePosition - 3], RxFrame[RxFramePosition - 2]);
								
		// Only the low 8 bits of the sum count. For example, a sum of 0x1A3 matches the checksum
		// characters 'A' and '3'.
		if (Cheksum == (tempCheksum & 0xff))						
			return (true);
		
		return(false);
	}

	public boolean isEndOfFrame() {
		return endOfFrame;
	}
	
	public int HexToInt(byte char1, byte char2)
	{
		int data1, data2;
		if (char1 > '9')
			data1 = char1 - 0x37;
		else
			data1 = char1 - 0x30;
		if (char2 > '9')
			data2 = char2 - 0x37;
		else
			data2 = char2 - 0x30;
		return ((data1<<4) + data2);
	}
	/**
	 * Each character maps to 0 to 15: values above '9' have 0x37 subtracted and the rest 0x30. For
	 * example, 'A' (0x41) gives 10 and '3' gives 3, so (10<<4)+3 = 163.
	 */
	public int HexToInt(short char1, short char2)
	{
		int data1, data2;
		if (char1 > '9')
			data1 = char1 - 0x37;
		else
			data1 = char1 - 0x30;
		if (char2 > '9')
			data2 = char2 - 0x37;
		else
			data2 = char2 - 0x30;
		return ((data1<<4) + data2);
	}
}
