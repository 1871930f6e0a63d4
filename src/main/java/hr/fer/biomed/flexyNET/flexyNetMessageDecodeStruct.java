package hr.fer.biomed.flexyNET;

/**
 * klasa za dekodiranje poruka
 *
 *  7,7  (Dodatni HDB2 byte u HDB1 2 bita dodatni duljina podatka Tip/port u HDB2!)
	6,6	 (ToCentral)
	5,4	 (ErrorDetection)
	3,2	 (SourceAdrWidth)
	1,0	 (DestinationAdrWidth)
 *
 */
public class flexyNetMessageDecodeStruct {
	public byte[] packetTemp;

	public int state;
	public int packetCurrent;
	public int packetDataOffset;
	public int tempCounter;
	public boolean PacketDecoded;
	public boolean PacketError;


	public int tempSecurityCounter;

	/**
	 * Konstruktor, inicijalizira sve potrebne opcije.
	 */
	public flexyNetMessageDecodeStruct() {				
		packetTemp = new byte[280];
		CleanStart();
	}
	/**
	 * Metoda koja nuli stanje dekodera poruke
	 *
	 */
	public void CleanStart()
	{
		state = 0;
		tempSecurityCounter = 0;
		packetCurrent = 0;
		PacketDecoded = false;
		PacketError = false;
	}
	
}
