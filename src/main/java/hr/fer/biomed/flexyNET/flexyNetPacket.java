package hr.fer.biomed.flexyNET;

import hr.fer.biomed.util.Converter;

/**
 * Klasa koja sluzi za sastavljenje paketa details.
 *
 */
public class flexyNetPacket {

    /**
     * 7,7  (Dodatni HDB2 byte u HDB1 2 bita dodatni duljina podatka Tip/port u HDB2!)
     * 6,6	 (ToCentral)
     * 5,4	 (ErrorDetection)
     * 3,2	 (SourceAdrWidth)
     * 1,0	 (DestinationAdrWidth)
     */
    public byte HDB1;
    /**
     * Dodatni po potrebi HEADER BYTE
     */
    public byte HDB2;
    /**
     * Duljina data u bytevima podatka tip podatka ne spada pod data!
     */
    public int DataLen;
    /**
     * Duljina paketa interno
     */
    public int PacketLen;
    /**
     * Destination adresa
     */
    public int DestinationAdr;
    /**
     * Source adresa
     */
    public int SourceAdr;
    /**
     * Tip podatka / port
     */
    public int Tip_Port;
    /**
     * Data array
     */
    public byte[] Data;
    /**
     * Checksum of the packet
     */
    public int Checksum;

    public byte[] Securitiy;
    /**
     * Error Detection bits per HDB1
     */
    public int ErrorDetection;
    /**
     * To Central
     */
    public boolean ToCentral;
    /**
     * Neighbour packet. P2P locally
     */
    public boolean NeighbourPacket;
    /**
     * Destination Adress width expressed in bytes
     */
    public int DestinationAdrWidth;
    /**
     * Source Adress width expressed in bytes
     */
    public int SourceAdrWidth;
    /**
     * Error checking bits width expressed in bytes
     */
    public int ErrorDetectionWidth;
    /**
     * temporary data pointer variable
     */
    int tempDataPointer;

    public flexyNetPacket() {
        Initalize(false);
    }

    /**
     *
     * @param createLargePacket true for a 65536 byte data buffer, false for 256 bytes
     */
    public flexyNetPacket(boolean createLargePacket) {
        Initalize(createLargePacket);
    }

    /**
     *
     * @param createLargePacket true for a 65536 byte data buffer, false for 256 bytes
     */
    private void Initalize(boolean createLargePacket) {
        if(createLargePacket) {
            Data = new byte[65536]; // Buffer size with 65536 bytes
        } else {
            Data = new byte[256]; // Buffer size with 256 bytes
        }
        Securitiy = new byte [4];
        HDB1 = 0;
        HDB2 = 0;
        DataLen = 0;
        PacketLen = 0;
        DestinationAdr = 0;
        SourceAdr = 0;
        ErrorDetection = 0;
        DestinationAdrWidth = 0;
        SourceAdrWidth = 0;
        ToCentral = false;
        tempDataPointer = 0;
    }

    /**
     * resets buffer's data pointer
     */
    public void ResetDataPointer() {
        tempDataPointer = 0;
    }


    public void AddDataToPacket(byte DataToAdd) {
        Data[tempDataPointer++] = DataToAdd;
    }

    /**
     * Adds data as byte[] to packet, length of array has to be known in advance
     *
     * @param DataToAdd array to add to packet
     * @param Length of the array that will be added to packet packet
     */
    public void AddDataToPacket(byte[] DataToAdd, int Length) {
        Converter.copyArr(DataToAdd,0,Data,tempDataPointer,Length);
        tempDataPointer += Length;
    }

    /**
     * Adds data as byte[] to packet, length of array has to be known in advance
     *
     * @param DataToAdd array to add to packet
     * @param Length of the array that will be added to packet packet
     * @param Offset position in DataToAdd to start copying from
     */
    public void AddDataToPacket(byte[] DataToAdd, int Length, int Offset) {
        Converter.copyArr(DataToAdd,Offset,Data,tempDataPointer,Length);
        tempDataPointer += Length;
    }
    /**
     * Adds byte to a packet, not encrypted
     *
     * @param DataToAdd byte to add to a packet
     */
    public void AddByteToPacket(byte DataToAdd) {
        Data[tempDataPointer++] = DataToAdd;
    }

    /**
     * Adds data as string to packet
     *
     * @param DataString is String to be added to packet data field
     */
    public void AddDataToPacket(String DataString) {
        for(int i = 0; i < DataString.length(); i++) {
            Data[tempDataPointer++] = (byte)DataString.charAt(i);
        }
    }

    public void AddInt32ToPacket(int DataToAdd) {
        byte[] tempByte = Converter.convertToByte(DataToAdd);
        for(int i = 0; i < 4; i++) {
            Data[tempDataPointer++] = tempByte[i];
        }
    }

    public void AddInt32ToPacket(int DataToAdd, int byteLength) {
        byte[] tempByte = Converter.convertToByte(DataToAdd);
        for(int i = 0; i < byteLength; i++) {
            Data[tempDataPointer++] = tempByte[i];
        }
    }

    public void AddFloatToPacket(float Data) {
        AddInt32ToPacket(Float.floatToIntBits(Data),4);
    }

    /**
     * Adds string characters to packet, one byte each
     *
     * @param DataString string to add
     */

    public void AddStringToPacket(String DataString) {
        int stringLenght = DataString.length();
        for(int i = 0; i < stringLenght ; i++) {
            Data[tempDataPointer++] = (byte)DataString.charAt(i);
        }
    }

    /**
     * Sets packet field DataLen to packet buffer length.
     *
     * @throws Exception
     */
    public void SetPacketDataLen() throws Exception {
        SetDataLen(tempDataPointer);
    }

    /**
     * Sets field DataLen to packet buffer length.
     *
     * @param lenght
     *
     * @throws Exception
     */
    public void SetDataLen(int lenght) throws Exception {

        if(lenght == 0) {
            throw new Exception("Length of packet can not be 0, minimal is 1 byte");
        }
        if(Data.length < lenght-1 ) {
            throw new Exception("You are trying to set data length larger than packet itself max (256 regular, 65536 jumbo)");
        }

        DataLen = lenght-1;
    }


    /**
     * Fetches single byte from a packet field Data, not byte converted
     *
     * @return decoded required field as one byte
     */
    public byte GetByteFromPacket() {
        return Data[tempDataPointer++];
    }

    /**
     * stitches field from data, returns Int16
     * @return decoded required field as int16
     */
    public short GetInt16FromPacket() {
        short returnData = Converter.byteArrToShort(Data,tempDataPointer);
        tempDataPointer+=2;
        return returnData;
    }

    /**
     * stitches field from data, returns Int32
     *
     * @return decoded required field as int32
     */
    public int GetInt32FromPacket() {
        int returnData = Converter.byteArrToInteger(Data,tempDataPointer);
        tempDataPointer+=4;
        return returnData;
    }


    /**
     * stitches field from data, returns Int64
     *
     * @return decoded required field as long (int64)
     */
    public long GetInt64FromPacket() {
        long returnData = Converter.byteArrToLong(Data,tempDataPointer);
        tempDataPointer+=8;
        return returnData;
    }

    public float GetFloatFromPacket() {
        float returnData = Float.intBitsToFloat(Converter.byteArrToInteger(Data,tempDataPointer));
        tempDataPointer+=4;
        return returnData;
    }


    public double GetDoubleFromPacket() {
        double returnData = Double.longBitsToDouble(Converter.byteArrToLong(Data,tempDataPointer));
        tempDataPointer+=8;
        return returnData;
    }

    /**
     * Reads the given number of bytes from the packet
     *
     * @return new array with the bytes read
     * @param length number of bytes to read
     */
    public byte[] GetArrayFromPacket(int length)
    {
        byte[] returnData = new byte[length];
        for(int x = 0; x < length; x++) {
            returnData[x] = Data[tempDataPointer++];
        }
        return returnData;
    }

    /***
     * Copies bytes from the packet into a user buffer
     *
     * @param DataBuffer Place where desired data set will be stored
     * @param offset position of the byte set
     * @param length length of the set in desired data set
     */
    public void GetArrayFromPacket(byte[] DataBuffer, int offset, int length)
    {
        for(int x = 0; x < length; x++) {
            DataBuffer[x + offset] = Data[tempDataPointer++];
        }
    }

    /**
     * Reads a string of the given length from the packet
     *
     * @return string read
     * @param length number of bytes to read
     */
    public String GetStringFromPacket(int length)
    {
        String returnData = Converter.getStringFromBytes(Data,tempDataPointer,length);
        tempDataPointer += length;
        return returnData;
    }

}
