package hr.fer.biomed.flexyNET;

import hr.fer.biomed.util.Converter;

import java.util.Random;

public class RC4 {

	/*
	 * Za potrebe RC4 enkripcije i dekripcije
	 */
	byte pseudoRandomKeystream[] = new byte[256];
	byte s[] = new byte[256];

	/*
	 * Za enkripciju i dekripciju - treba inicjalizirati prije novo koristenje
	 * InitalizeKey
	 */
	boolean isInitalizedKeystream = false;
	short checksumRC4;
	short ReceivedChecksumRC4;

	byte startOffset;
	byte adder;

	// generator slucajnog pocetnog offseta u keystream-u
	public Random random = new Random();

	public final static int DECODE_KEY_ERROR = 0;
	public final static int DECODE_SUCCESSFUL = 1;

	/**
	 * Security[0] - startOffset, [1] - 0, [2] - checksum LSB, [3] - checksum MSB;
	 * security bajtovi se na kraju kriptiraju pocetkom keystream-a
	 * */
	public void EncodePacket(flexyNetPacket Packet, int EncryptionOffset) throws Exception {
		if (isInitalizedKeystream == false) {
			throw new Exception("Nije inicjaliziran Keystream");
		}

		startOffset = (byte) random.nextInt(255);
		int i = Converter.byteToInt(startOffset);
		checksumRC4 = 1;

		for (int x = EncryptionOffset; x <= Packet.DataLen; x++) {
			checksumRC4 += Converter.byteToInt(Packet.Data[x]);
			Packet.Data[x] = (byte) (Packet.Data[x] ^ pseudoRandomKeystream[i++]);
			i = i % 256;
		}

		Packet.Securitiy[0] = startOffset;
		Packet.Securitiy[1] = 0;
		Packet.Securitiy[2] = (byte) (checksumRC4);
		Packet.Securitiy[3] = (byte) (checksumRC4 >> 8);

		// zavrsnu enkripciju security bajtova
		for (int x = 0; x < 4; x++) {
			Packet.Securitiy[x] = (byte) (Packet.Securitiy[x] ^ pseudoRandomKeystream[x]);
		}

		Packet.ErrorDetection = flexyNet_CONST.RC4_MODE; // oznaci da je enkriptirana poruka
	}

	/*
	 * vraca 0 (DECODE_KEY_ERROR) ako se dekriptiranjem nije dobio trazeni checksumRC4, 1
	 * (DECODE_SUCCESSFUL) ako je uspjesna
	 */
	public int DecodePacket(flexyNetPacket Packet, int EncryptionOffset) throws Exception {
		if (isInitalizedKeystream == false) {
			throw new Exception("Nije inicjaliziran Keystream");
		}
		if (Packet.ErrorDetection != flexyNet_CONST.RC4_MODE) {
			throw new Exception("Paket nije kriptiran");
		}

		// dekripcija prva cetiri security bajta
		for (int x = 0; x < 4; x++) {
			Packet.Securitiy[x] = (byte) (Packet.Securitiy[x] ^ pseudoRandomKeystream[x]);
		}

		// dekriptiranje paketa
		startOffset = Packet.Securitiy[0];
		ReceivedChecksumRC4 = (short) Converter.byteArrToInteger(Packet.Securitiy, 2, 2); // CheckSum je dva bajta
		int i = Converter.byteToInt(startOffset);
		checksumRC4 = 1;
		for (int x = EncryptionOffset; x <= Packet.DataLen; x++) {
			Packet.Data[x] = (byte) (Packet.Data[x] ^ pseudoRandomKeystream[i++]);
			i = i % 256;

			checksumRC4 += Converter.byteToInt(Packet.Data[x]);

		}

		Packet.ErrorDetection = flexyNet_CONST.ERROR_CHEKSUM_MODE; // oznaci da je dekriptirana poruka

		if (ReceivedChecksumRC4 == checksumRC4) {
			return DECODE_SUCCESSFUL;
		}

		else {

			return DECODE_KEY_ERROR;
		}

	}

	/*
	 * Definira Keystream
	 */
	public void InitalizeKey(byte Key[], int keyLength) throws Exception {
		if (Key == null) {
			throw new Exception("Key nije inicjaliziran");
		}
		if (Key.length == 0) {
			throw new Exception("Key nemoze biti duzine < 1");
		}

		for (int x = 0; x < 256; x++) {
			s[x] = (byte) x;
		}
		int i = 0;
		int j = 0;
		for (i = 0; i < 256; i++) {
			j = (j + Key[i % Key.length] + s[i]) & 0xff;
			byte temp = s[i];
			s[i] = s[j];
			s[j] = temp;
		}
		// i i j nastavljaju iz prethodne petlje
		for (int x = 0; x < 256; x++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			byte temp = s[i];
			s[i] = s[j];
			s[j] = temp;
		}
		for (int x = 0; x < 256; x++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			byte temp = s[i];
			s[i] = s[j];
			s[j] = temp;

			pseudoRandomKeystream[x] = s[(s[i] + s[j]) & 0xff];
		}

		isInitalizedKeystream = true;
	}
}
