package hr.fer.biomed.flexyNET;

public class NotificationCode
{

	// Notification Codes
	/**
	 * Greska u iniciranju Nove konekcije iz radnog sjecanja. Provjerite ucitane
	 * upute da li ste lokalnu konfiguraciju dobro popunio. Adresa Node-a koji se
	 * spaja vec postoji na mreži ZNACI NE SMETE OVO HVATATI U TRY CATCH blok
	 */
	public static final int DuplicateNodeOnNetwork = -100003;

	/** Id sequence Errors */
	public static final int AuthenticationSequenceError = -110030;

	/**
	 * Something went wrong in Get Network Data operation.. There was no RC4 defined
	 * in Server Packet... HOW CAN THIS BE
	 */
	public static final int AuthenticationPacketWithoutRC4 = -110030;

	/**
	 * Need to send KEY1 challenge but there was NO RC4 Keystream defined... HOW
	 * CAN THIS BE?
	 */
	public static final int ReceivedKEY1ChalengeWithoutRC4 = -110031;

	/**
	 * The RC4 did not unlocked KEY1 challenge from server
	 */
	public static final int ReceivedKEY1ChalengeRC4DecodeError = -110032;

	/**
	 * The orginalKey1 does not match challenged response
	 */
	public static final int ReceivedKEY1ChalengeKEY1Error = -110033;

	public static final int ReceivedKEY1ChalengeRespWithoutRC4 = -110034;

	public static final int ReceivedKEY1ChalengeRespKEY1Error = -110035;

	public static final int ReceivedKEY1ChalengeRespMismatch = -110036;

	/**
	 * Stream za slanje resultata pSQL upita nije mogao dobiti slobodnog streama
	 */
	public static final int NoFreeStream = -100010;

	/**
	 * Decode of pSQL query was in error, dataLen < 0
	 */
	public static final int pSQLDecodeError = -100011;

	public static final int AllOK = 0;

	/**
	 * Modul je uspjesno raspoznao adresu serevrnog Node-a i "logirao" se prema Node
	 * serveru. Sada je modul registriran na mreži
	 */
	public static final int ConnectedToServer = 100001;

	/**
	 * Izgubio se veza sa Node serverom Ovo nece "vidjeti" aplikacija ali je dobro
	 * znati u log file-u ako je dugotrajni pad veze... u tom slucaju radite ponovno
	 * Login...
	 */
	public static final int DisconnectedFromServer = 100002;

	/**
	 * Ako zelite stavite u log file... ovo NEMA potrebe za aplikaciju pretpostavite
	 * da je sve u redu vec ste dobili povratnu informaciju da je logiranje uspjesno
	 * zavrseno...
	 */
	public static final int ReceivedNeibhourDetails = 100003;

	/**
	 * Notificira da je poslan KEY1 Aplikacija ovo moze zanemariti i u log će dobro
	 * doci
	 **/
	public static final int ReceivedKEY1ChalengeSentResponse = 110030;

	/**
	 * Node vezan za ovu KEY1 vrijednost je uspjesno prototokolirao poruku i
	 * ustanovio identitet
	 */
	public static final int NodeKEY1Authenticated = 110031;

	/**
	 * Node vezan za ovu KEY1 je uspjesno raspoznao NASU ispravnu Node vrijednost
	 * KEY1. ZNACI sada je OBOSTRANO AUTENTIFICIRANI.... Node moze pristupati nasim
	 * resursima... tj. Aplikacija nasa je ovlasti... Svaka druga komunikacija je
	 * public!
	 */
	public static final int NodeAcceptedMyKEY1 = 110032;

}
