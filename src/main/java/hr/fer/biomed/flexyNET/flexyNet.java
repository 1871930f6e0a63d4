package hr.fer.biomed.flexyNET;

import hr.fer.biomed.util.Converter;

import java.util.Arrays;

/**
 * Osnovna klasa za flexyNET protokol
 */

public class flexyNet {

    public flexyNetMessageDecodeStruct RxDecode;
    public FifoClass RxFifo;
    public FifoClass TxFifo;
    public long myAdress;
    public byte myNodeType = flexyNet_CONST.NODE_TYPE_OF_PC_USER;
    public String myName = "";
    public int ConnectedWithAdress;
    public int ConnectedWithTYPE;
    public int ConnectedWithNodeType;
    public int DistantFromServer;
    public String ConnectedWithNodeName;
    public flexyNETSecurity Security = new flexyNETSecurity();

    byte[] tempSendByte = new byte[65552];
    public flexyNetPacket decodePacket;

    /**
     * Konstruktor osnovne klase
     *
     * @param BufferWidth  je velicina ciruclarnog bufferera dakle maksimalno verzija moze prihvatiti u bufferu
     * @param MyAddress    je moja adresa koja predstavlja adrsi cvora koja ima pravo komunicaije s sustavom.
     * @param MyName       je ime cvora
     * @param MyNodeType   je moj tip cvora.
     */
    public flexyNet(int BufferWidth, int MyAddress, String MyName, byte MyNodeType) {
        RxFifo = new FifoClass(BufferWidth);
        TxFifo = new FifoClass(BufferWidth);
        RxDecode = new flexyNetMessageDecodeStruct();
        decodePacket = new flexyNetPacket(true);
        myAdress = MyAddress;
        myName = MyName;
        myNodeType = MyNodeType;
        ConnectedWithAdress = 0;
        Security = new flexyNETSecurity();
    }

    public static int DECODE_NONE = 0;
    public static int DECODE_SUCESS = 1;
    public static int DECODE_ERROR = 2;

    /**
     * Metoda koja gleda sadrzaj FIFOa.
     * U okviru ove metode se vrsti dekodiranje paketa.
     * kada se naiđe na kraj paketa varijabla PacketDecoded se postavlja na true.
     *
     * @return DECODE_SUCESS ako je paket dekodiran, DECODE_ERROR ako checksum ne odgovara, inace DECODE_NONE
     */
    public int DecodePacket() {
        RxDecode.PacketDecoded = false;
        RxDecode.PacketError = false;
        int x;
        short tempData;
        int DataAvailabileToPeak = RxFifo.DataStored();
        if (RxDecode.state == 0) RxDecode.packetCurrent = 0; // Na pocetku je svaki paket od nula
        int tempCheck = 0;

        for (x = RxDecode.packetCurrent; x < DataAvailabileToPeak; x++) {
            tempData = (short) Converter.byteToInt(RxFifo.PeakByte(RxDecode.packetCurrent++));

            switch (RxDecode.state) {
                case 0: // inicilizacija
                    tempData = RxFifo.PeakByte(0);
                    if (tempData == flexyNet_CONST.SYNC_BYTE) {
                        RxDecode.state = 1;
                        RxDecode.packetCurrent = 1; // dekodiranje paketa krece od byteHDB1[1]
                    } else {
                        tempData = RxFifo.ReadByteFromFIFO();
                    }
                    break;
                case 1: // HDB1
                    // Zero all counters used for decoding packet
                    decodePacket.Checksum = 0;
                    decodePacket.DataLen = 0;
                    RxDecode.tempCounter = 0;

                    // VALIDATION / DECODING OF HDB1 HEADER BYTE
                    decodePacket.HDB1 = (byte) tempData;
                    decodePacket.DestinationAdrWidth = tempData & 0x03; // [1:0] bits long
                    decodePacket.SourceAdrWidth = (tempData >> 2) & 0x03; // [3:2] bits long
                    decodePacket.ErrorDetection = (byte) ((tempData >> 4) & 3); // [5:4] bits long
                    if ((tempData & 0x0F) == 0x00) decodePacket.NeighbourPacket = true; // [3:0] NeighbourPacket = 0
                    else decodePacket.NeighbourPacket = false;
                    if ((tempData & flexyNet_CONST.TO_CENTRAL) == flexyNet_CONST.TO_CENTRAL) decodePacket.ToCentral = true; // [6:6] == 1 data to central
                    else decodePacket.ToCentral = false;
                    // Extended header is present or not
                    if ((decodePacket.HDB1 & 0x80) == 0x80) RxDecode.state = 2; // [HDB1 [7:7] == 1] extended header present
                    else RxDecode.state = 3; // if packet has no extended HeaderByte jump to Data Len state
                    break;
                case 2: // HDB2
                    decodePacket.HDB2 = (byte) tempData;
                    RxDecode.state = 21;
                    break;
                case 3: // Data len
                    decodePacket.DataLen |= tempData << (8 * RxDecode.tempCounter);
                    RxDecode.tempCounter = 0;
                    decodePacket.DestinationAdr = 0;
                    decodePacket.SourceAdr = 0;
                    if (decodePacket.DestinationAdrWidth > 0) {
                        RxDecode.state = 4;
                        break;
                    }
                    if (decodePacket.SourceAdrWidth > 0) {
                        RxDecode.state = 5;
                        break;
                    }
                    RxDecode.state = 6;
                    break;
                case 4: // Destination Adresa
                    decodePacket.DestinationAdr += tempData << (8 * RxDecode.tempCounter);
                    RxDecode.tempCounter++;
                    if (RxDecode.tempCounter >= decodePacket.DestinationAdrWidth) {
                        if (decodePacket.SourceAdrWidth > 0) {
                            RxDecode.tempCounter = 0;
                            RxDecode.state = 5;
                            break;
                        }
                        RxDecode.state = 6;
                    }
                    break;
                case 5: // Source Adresa
                    decodePacket.SourceAdr += tempData << (8 * RxDecode.tempCounter);
                    RxDecode.tempCounter++;
                    if (RxDecode.tempCounter >= decodePacket.SourceAdrWidth) RxDecode.state = 6;
                    break;
                case 6:
                    // Tip/port podatka, nakon njega slijede data byteovi
                    decodePacket.Tip_Port = tempData;
                    RxDecode.tempCounter = 0;
                    RxDecode.state = 7;
                    break;
                case 7: // Data
                    decodePacket.Data[RxDecode.tempCounter] = (byte) tempData;
                    if (RxDecode.tempCounter >= decodePacket.DataLen) {
                        switch (decodePacket.ErrorDetection) {
                            case flexyNet_CONST.ERROR_CHEKSUM_MODE:
                                RxDecode.state = 8;
                                break;
                            case flexyNet_CONST.RC4_MODE:
                                RxDecode.tempSecurityCounter = 0;
                                RxDecode.state = 9;
                                break;
                            default:
                                RxDecode.state = 0;
                                RxFifo.ReadByteFromFIFO();
                                break;
                        }
                    }
                    RxDecode.tempCounter++;
                    break;
                // CHECKSUM
                case 8:
                    RxDecode.state = 0;
                    if (decodePacket.Checksum == tempData) {
                        RxDecode.PacketError = false;
                        RxDecode.PacketDecoded = true;
                        decodePacket.PacketLen = RxDecode.packetCurrent;
                        return DECODE_SUCESS;
                    } else {
                        RxFifo.ReadByteFromFIFO();
                        RxDecode.PacketError = true;
                        RxDecode.PacketDecoded = false;
                        RxDecode.packetCurrent = 0;
                        return DECODE_ERROR;
                    }
                case 9:
                    if (RxDecode.tempSecurityCounter >= 4) {
                        RxDecode.state = 0;
                        if (decodePacket.Checksum == tempData) {
                            RxDecode.PacketError = false;
                            RxDecode.PacketDecoded = true;
                            decodePacket.PacketLen = RxDecode.packetCurrent;
                            return DECODE_SUCESS;
                        } else {
                            RxFifo.ReadByteFromFIFO();
                            RxDecode.PacketError = true;
                            RxDecode.PacketDecoded = false;
                            return DECODE_ERROR;
                        }
                    }
                    decodePacket.Securitiy[RxDecode.tempSecurityCounter++] = (byte) tempData;
                    break;
                case 21:
                    decodePacket.DataLen = tempData;
                    RxDecode.tempCounter++;
                    RxDecode.state = 3;
                    break;
                default:
                    RxDecode.state = 0;
                    break;
            }
            decodePacket.Checksum += tempData & 0xFF;
            decodePacket.Checksum = decodePacket.Checksum & 0xFF;
        }
        return DECODE_NONE;
    }

    /**
     * Vraca dekodirani paket i mice njegove byteove iz RX FIFOa.
     *
     * @return dekodirani paket
     */
    public synchronized flexyNetPacket ReadDecodedPacket() {
        RxDecode.PacketDecoded = false;
        RxDecode.PacketError = false;
        RxFifo.IncrementRdPointer(RxDecode.packetCurrent);

        return decodePacket;
    }


    public boolean IsDataAvailabile() {
        if(RxFifo.DataStored() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Metoda koja stavlja paket u tx fifo
     *
     * @param Packet Paket koji se zeli staviti u fifo
     * @return true ako je paket stavljen u fifo, false ako u fifou nema mjesta
     * @throws Exception ako za odabrani ErrorDetection nema metode kodiranja
     */

    public boolean SendPacket(flexyNetPacket Packet) throws Exception {
        byte Cheksum;
        int x, y;
        int TxLeft = TxFifo.LeftSpace();
        int tempCounter = 0;
        byte[] temp;
        byte HDB1 = 0;
        int DestinationAdrWidth, SourceAdrWidth, ErrorDetection;

        DestinationAdrWidth = Packet.DestinationAdrWidth;
        SourceAdrWidth = Packet.SourceAdrWidth;
        ErrorDetection = Packet.ErrorDetection;

        if (Packet.ToCentral) HDB1 |= flexyNet_CONST.TO_CENTRAL;
        HDB1 |= (byte) ((ErrorDetection & 3) << 4);
        HDB1 |= (byte) ((SourceAdrWidth & 3) << 2);
        HDB1 |= (byte) (DestinationAdrWidth & 3);

        if (Packet.DataLen > 255) {
            HDB1 |= 0x80; // ako je data veci od 255 dodaje se prosireni header byte
            // provjera da li je za velik paket veliki paket
            if (Packet.Data.length < 65536)
                Packet.Data = Arrays.copyOf(Packet.Data, 65536);

        }

        int DataLenght = Packet.DataLen;
        // The whole frame and the one byte WriteToFIFO leaves free
        int PacketLen = DataLenght + 7 + Packet.DestinationAdrWidth + Packet.SourceAdrWidth + ((HDB1 & 0x80) == 0x80 ? 2 : 0) + (ErrorDetection == flexyNet_CONST.RC4_MODE ? 4 : 0);

        if (TxLeft >= PacketLen) {
            tempSendByte[tempCounter++] = flexyNet_CONST.SYNC_BYTE;
            tempSendByte[tempCounter++] = HDB1;
        } else return false;

        if ((HDB1 & 0x80) == 0x80) { // Extended HeaderByte
            tempSendByte[tempCounter++] = Packet.HDB2;
        }
        tempSendByte[tempCounter++] = (byte) DataLenght; //lower byte of data length

        if ((HDB1 & 0x80) == 0x80) { // Extended HeaderByte
            tempSendByte[tempCounter++] = (byte) (DataLenght >> 8); // transmitting upper byte of data length
        }

        temp = Converter.convertToByte(Packet.DestinationAdr);
        for (x = 0; x < DestinationAdrWidth; x++) {
            tempSendByte[tempCounter++] = temp[x];
        }

        temp = Converter.convertToByte(Packet.SourceAdr);
        for (x = 0; x < SourceAdrWidth; x++) {
            tempSendByte[tempCounter++] = temp[x];
        }

        tempSendByte[tempCounter++] = (byte) Packet.Tip_Port; // saljemo tip podataka

        System.arraycopy(Packet.Data, 0, tempSendByte, tempCounter, DataLenght + 1);
        tempCounter += DataLenght + 1;
        switch (ErrorDetection) {
            case flexyNet_CONST.ERROR_CHEKSUM_MODE: // Checksum without anything adventurous
                Cheksum = 0;
                for (y = 1; y < tempCounter; y++) { // zbog syncByte
                    Cheksum += tempSendByte[y];
                }
                tempSendByte[tempCounter++] = Cheksum;
                break;
            case flexyNet_CONST.RC4_MODE: // 'Secure' EDAC
                for (y = 0; y < 4; y++) {
                    tempSendByte[tempCounter++] = Packet.Securitiy[y];
                }
                Cheksum = 0;
                for (y = 1; y < tempCounter; y++) {
                    Cheksum += tempSendByte[y];
                }
                tempSendByte[tempCounter++] = Cheksum;
                break;
            default: // Nema metode
                throw new Exception("Nema metodu za kodiranje ove opcije");
        }

        TxFifo.WriteToFIFO(tempSendByte, 0, tempCounter);
        return true;
    }

    /**CleanStart
     * Metoda koja brise sve podatke iz RX i TX FIFOa i resetira dekoder
     *
     */

    public void CleanStart()
    {
        RxFifo.ClearALL();
        TxFifo.ClearALL();
        RxDecode.CleanStart();
    }

    /**
     * Metoda koja šalje paket prema endpointu pod ovom adresom sa mojeg
     *
     * @param Packet podatak
     * @param EndpointAdress adresa na koju se šalje
     * @param EndpointPort port na koji se šalje
     */
    public boolean SendPacketToEndpointWithMyAdress(flexyNetPacket Packet,int EndpointAdress, int EndpointPort) throws Exception {

        if(myAdress == 0) return false;
        Packet.DestinationAdrWidth = flexyNet_CONST.NETWORK_ADRESS_WIDTH;
        Packet.SourceAdrWidth = flexyNet_CONST.NETWORK_ADRESS_WIDTH;
        Packet.DestinationAdr = EndpointAdress;
        Packet.Tip_Port = (byte)EndpointPort;
        Packet.ToCentral = false;
        Packet.SourceAdr = (int )myAdress;
        return SendPacket(Packet);
    }

    /**
     * Metoda koja šalje paket bez odredisne adrese (broadcast).
     *
     *
     * @param Packet podatak
     * @param EndpointPort port na koji se šalje
     */
    public boolean SendPacketBroadcast(flexyNetPacket Packet, int EndpointPort) throws Exception {

        if(myAdress == 0) return false;
        Packet.DestinationAdrWidth = 0;
        Packet.SourceAdrWidth = flexyNet_CONST.NETWORK_ADRESS_WIDTH;
        Packet.DestinationAdr = 0;
        Packet.Tip_Port = (byte)EndpointPort;
        Packet.ToCentral = false;
        Packet.SourceAdr = (int )myAdress;
        return SendPacket(Packet);
    }

    /**
     * Metoda koja šalje paket prema centralnom serveru sa mojom adresom
     *
     * @param Packet podatak
     * @param EndpointPort port na koji se šalje
     */

    public boolean SendPacketToCentralServerWithMyAdress(flexyNetPacket Packet, int EndpointPort) throws Exception {

        if(myAdress == 0) return false;
        Packet.DestinationAdrWidth = 0;
        Packet.SourceAdrWidth = flexyNet_CONST.NETWORK_ADRESS_WIDTH;
        Packet.DestinationAdr = 0;
        Packet.Tip_Port = (byte)EndpointPort;
        Packet.ToCentral = true;
        Packet.SourceAdr = (int )myAdress;
        return SendPacket(Packet);
    }

    public long GetMyAdress() {
        return myAdress;
    }

    public boolean SendPacketToNeighborOptimized(flexyNetPacket Packet,byte EndpointPort) throws Exception {

        Packet.DestinationAdrWidth = 0;
        Packet.SourceAdrWidth = 0;
        Packet.Tip_Port = EndpointPort;
        Packet.ToCentral = false;
        Packet.ErrorDetection = flexyNet_CONST.ERROR_CHEKSUM_MODE;
        return SendPacket(Packet);
    }

    public boolean SendPacketToNeighborOptimizedRC4(flexyNetPacket Packet,byte EndpointPort, RC4 RC4class, int EncryptionOffset) throws Exception {

        Packet.DestinationAdrWidth = 0;
        Packet.SourceAdrWidth = 0;
        Packet.Tip_Port = EndpointPort;
        Packet.ToCentral = false;
        Packet.ErrorDetection = flexyNet_CONST.ERROR_CHEKSUM_MODE;
        return SendPacketRC4(Packet,RC4class, EncryptionOffset);
    }
    public synchronized boolean SendPacketRC4(flexyNetPacket Packet, RC4 RC4class, int EncryptionOffset) throws Exception {
        RC4class.EncodePacket(Packet, EncryptionOffset);
        return SendPacket(Packet);

    }
}
