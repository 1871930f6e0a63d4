package hr.fer.biomed.flexyNET;

import java.io.IOException;

public class GenericStreamManager {
	public Object locker;

	GenericStream streamList[]; // lista dostupnih streamova
	long lastTime;
	Thread streamManagerThread;

	private ApplicationActionInterface _userApplicationStreamAction = null;
	private volatile boolean runStreamManager;
	String tempLog;
	boolean tempReleaseStream;

	/*
	 * StreamListWidth - max.broj aktivnih streamova u isto vrijeme
	 * ReceiveTimeTimeoutPeriod - u [ms] koliko dugo se ceka da se do primanja
	 * kompletnog stream-a vrijeme timeout-a se restarta (inicjalno je 0)
	 */
	public GenericStreamManager(int StreamListWidth, int ReceiveTimeTimeoutPeriod, int SendTimeTimeoutPeriod,
			int ApplicationMaxTimeout,
			ApplicationActionInterface userApplicationStreamAction) {
		streamList = new GenericStream[StreamListWidth];
		for (int x = 0; x < StreamListWidth; x++) {
			streamList[x] = new GenericStream(ReceiveTimeTimeoutPeriod, SendTimeTimeoutPeriod, ApplicationMaxTimeout, x);
		}
		locker = new Object();
		lastTime = System.currentTimeMillis();
		_userApplicationStreamAction = userApplicationStreamAction;
		runStreamManager = true;
		StreamManagerWorker.start();
	}

	public void Close() {
		runStreamManager = false;
	}

	private Thread StreamManagerWorker = new Thread() {

		@Override
		public void run() {
			setName("StreamManagerWorker");
			while (runStreamManager) {

				try {
					DoTransactionActions();

					Thread.sleep(30);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	public static final int STREAM_MANAGER_ACTION_OK = 0;
	public static final int STREAM_MANAGER_STREAM_GENERIC_ERROR = -1;
	public static final int STREAM_MANAGER_STREAM_NOT_FOUND = -2;
	public static final int STREAM_MANAGER_NO_FREE_STREAM_FOUND = -3;
	public static final int STREAM_MANAGER_NULL = -4;

	public static final byte STREAM_TYPE_FILE = 1;
	public static final byte STREAM_TYPE_DB_REQUEST = 2;
	public static final byte STREAM_TYPE_DB_RESPONSE = 3;
	public static final byte STREAM_TYPE_REGISTRATION_REQUEST = 4;
	public static final byte STREAM_TYPE_REGISTRATION_RESPONSE = 5;

	/*
	 * VRACA: 0 - OK, -3 - no free stream found
	 */
	public int ProcessIncomingPacket(flexyNetPacket packet, flexyNet connection) throws Exception {
		synchronized (locker)
		{
			int streamNumber = GetStreamNumber(packet.SourceAdr, packet.Tip_Port); // trazi da li je stream aktivan i
																					// u aktivnom je streamu
			if (streamNumber == STREAM_MANAGER_STREAM_NOT_FOUND) {
				System.out.println("ProcessIncomingPacket: Nema stream-a s Adresom: " + Integer.toString(packet.SourceAdr)
						+ "  Port: " + Integer.toString(packet.Tip_Port));
				// ako ima slobodnog mjesta ucitava streamManager u njega
				streamNumber = GetFreeStreamNumber();
				if (streamNumber == STREAM_MANAGER_NO_FREE_STREAM_FOUND) {
					System.out.println("ProcessIncomingPacket: STREAM_MANAGER_NO_FREE_STREAM_FOUND");
					return STREAM_MANAGER_NO_FREE_STREAM_FOUND; // nema slobodnog mjesta -> dalje ne ide
				}
			}

			tempLog = ("StreamManager[" + Integer.toString(streamNumber) + "] PROCESSING: "
					+ streamList[streamNumber].GetStreamStateString());
			int streamProcessingResult = streamList[streamNumber].PrecessStreamPacket(packet, connection);
			// prati stanje stream-a da ga oslobodi i pozove dosto treba

			tempLog += "   >>   " + streamList[streamNumber].GetStreamStateString();
			System.out.println(tempLog);

			switch (streamProcessingResult) { // provjerava moze li osloboditi stream i /ili poslati dojavu prema
												// objektu/callback-u koji je poslao stream
			case GenericStream.STREAM_PROCESSING_RESULT_RECEIVED_DONE: { // receive completed
				if (streamList[streamNumber].isCallbackAvailable()) {
					// ako stream ima definiranu callback metodu
					if (streamList[streamNumber].isNeedToCallOnReceiveComplete()) {
						tempReleaseStream = streamList[streamNumber].CallCallbackMethod(streamNumber,
								CallbackActionInterface.CallbackArgument.ReceiveDone);
						if (tempReleaseStream) { // oslobodi stream ako je aplikacija javila da joj vise ne
													// treba

							streamList[streamNumber].ReleseStream(); // oslobodi stream
						}
					} else {
						streamList[streamNumber].ReleseStream();
					}
				} else if (_userApplicationStreamAction != null) // ako nema callback-a, poziva se akcija
																	// koju je aplikacija definirala
				{
					tempReleaseStream = _userApplicationStreamAction.ApplicationStreamAction(streamList[streamNumber],
							0);
					if (tempReleaseStream) {
						streamList[streamNumber].ReleseStream();
					}
				}
			}
				break;

			case GenericStream.STREAM_PROCESSING_RESULT_SENT_DONE: { // send transaction completed
				if (streamList[streamNumber].isCallbackAvailable() == false) // ako u stream-u nema postavljenog callback
																				// metode, oslobodi stream
				{
					streamList[streamNumber].ReleseStream();
				} else {
					if (streamList[streamNumber].isNeedToCallOnSendComplete()) {
						tempReleaseStream = streamList[streamNumber].CallCallbackMethod(streamNumber,
								CallbackActionInterface.CallbackArgument.SentDone);
						if (tempReleaseStream) {
							streamList[streamNumber].ReleseStream();
						}
					} else {
						if (streamList[streamNumber].isNeedToWaitForReplyStream() == false) { // makni stream ako se
																								// ne ceka odgovor
							streamList[streamNumber].ReleseStream();
						}
					}
				}

			}
				break;

			case GenericStream.STREAM_PROCESSING_RESULT_ERROR: { // transaction error
				if (streamList[streamNumber].isCallbackAvailable()) { // ako u stream-u postoji callback, obavjesti korisnika
																		// o gresci
					tempReleaseStream = streamList[streamNumber].CallCallbackMethod(streamNumber,
							CallbackActionInterface.CallbackArgument.CommunicationError);
				}

			}
				break;

			default:
				;
			}

			return STREAM_MANAGER_ACTION_OK;
		}
	}

	public GenericStream ReadStreamWithOrderNumberAndWaitForReply(int x, GenericStream returnStreamClass) {
		synchronized (locker) {
			returnStreamClass = streamList[x].ReadDoneStream(returnStreamClass, true, false, true, false, false);
			return returnStreamClass;
		}
	}

	public GenericStream ReadDoneStreamWithOrderNumber(int x, GenericStream returnStreamClass, boolean readReceiveDone,
			boolean readSendDone, boolean IfReceiveDoneWaitForReply, boolean IfReceiveDoneSetFreeState,
			boolean IfSendDoneSetFreeState) {
		synchronized (locker) {
			returnStreamClass = streamList[x].ReadDoneStream(returnStreamClass, readReceiveDone, readSendDone,
					IfReceiveDoneWaitForReply, IfReceiveDoneSetFreeState, IfSendDoneSetFreeState);
			return returnStreamClass;
		}
	}

	/*
	 * WaitForReplyStream - ceka da mu dode paket
	 */
	public int SendWithFreeStream(
			flexyNet connection, int EndpointAdress, int EndpointPort, int type, String name, byte[] Data,
			boolean UserActionNeedOnSendComlete, boolean WaitForReplyStream) throws Exception {
		synchronized (locker) {
			int streamNumber = GetFreeStreamNumber();
			if (streamNumber == STREAM_MANAGER_NO_FREE_STREAM_FOUND) {
				return STREAM_MANAGER_NO_FREE_STREAM_FOUND;
			}
			streamList[streamNumber].StartOutgoingStream(connection, EndpointAdress, EndpointPort, type, name, Data,
					UserActionNeedOnSendComlete, WaitForReplyStream);
			return streamNumber;
		}
	}

	/*
	 * WaitForReplyStream - ceka da mu dode paket
	 */
	public int SendWithFreeStreamWithCallback(CallbackActionInterface callbackMethod, flexyNet connection,
			int EndpointAdress, int EndpointPort, int type, String name, byte[] Data, boolean CallbackOnSendComlete,
			boolean CallbackOnReceiveComlete, boolean WaitForReplyStream) throws Exception {
		synchronized (locker) {
			int streamNumber = GetFreeStreamNumber();
			if (streamNumber == STREAM_MANAGER_NO_FREE_STREAM_FOUND) {
				return STREAM_MANAGER_NO_FREE_STREAM_FOUND;
			}
			streamList[streamNumber].StartOutgoingStream(callbackMethod, connection, EndpointAdress, EndpointPort, type,
					name, Data, CallbackOnSendComlete, CallbackOnReceiveComlete, WaitForReplyStream);
			return streamNumber;
		}
	}

	/*
	 * WaitForReplyStream - ceka da mu dode paket
	 */
	public int ReplyOnReceivedStream(int EndpointAdress, int EndpointPort, int type, String name, byte[] Data,
			boolean UserActionNeedOnSendComlete, boolean WaitForReplyStream) throws Exception {
		synchronized (locker) {
			// nadi stream koji je vec bio u komunikaciji
			int streamNumber = GetStreamNumber(EndpointAdress, EndpointPort);
			if (streamNumber < 0) {
				return streamNumber;
			}

			// provjeri jesi li u ispravnoj tranziciji (receive completed)
			if (streamList[streamNumber].GetStreamState() != GenericStream.STREAM_STATE_RECEIVE_COMPLETE_WAIT_FOR_REPLY_STREAM) {
				return -1;
			}

			streamList[streamNumber].ReplyOnReceivedStream(streamList[streamNumber].GetConnection(), EndpointAdress,
					EndpointPort, type, name, Data, UserActionNeedOnSendComlete, WaitForReplyStream);
			return STREAM_MANAGER_ACTION_OK;
		}
	}

	public int GetStreamState(int EndpointAdress, byte EndpointPort) {
		synchronized (locker) {
			int streamNumber = GetStreamNumber(EndpointAdress, EndpointPort);
			if (streamNumber < 0) {
				return streamNumber;
			}

			return streamList[streamNumber].GetStreamState();
		}
	}

	public int[] GetStreamStateList() {
		synchronized (locker) {
			int[] streamStateList = new int[streamList.length];
			for (int x = 0; x < streamList.length; x++) {
				streamStateList[x] = streamList[x].GetStreamState();
			}
			return streamStateList;
		}
	}

	void TimeoutTick() throws IOException {
		long tempTimeNow = System.currentTimeMillis();
		long elapsedTime = tempTimeNow - lastTime;
		if (elapsedTime > 1000) // da se interval ne produzi
		{
			elapsedTime = 1000;
		}

		lastTime = tempTimeNow;

		// provjeri timeouta
		synchronized (locker) {
			for (int x = 0; x < streamList.length; x++) {
				streamList[x].IncrementTimeoutCounter((int) elapsedTime);
			}
		}
	}

	private void DoTransactionActions() throws Exception {
		synchronized (locker) {
			// dokaze sve transakcije
			for (int x = 0; x < streamList.length; x++) // za sve aktivne tranzicije
			{
				streamList[x].DoTransactionActions();
			}
		}
		TimeoutTick();
	}

	/*
	 * Vraca streamNumber ako stream sa EndpointAdress i EndpointPort VEC je u
	 * komunikaciji
	 */
	int GetStreamNumber(int EndpointAdress, int EndpointPort) {
		synchronized (locker) {
			// ukoliko je vec aktivni stream...
			for (int x = 0; x < streamList.length; x++) {
				if (streamList[x].IsStreamEqual(EndpointAdress, EndpointPort)) {
					return x;
				}
			}
			return STREAM_MANAGER_STREAM_NOT_FOUND; // stream nije nadjen
		}
	}

	/*
	 * Vraca streamNumber ako je stream slobodan
	 */
	int GetFreeStreamNumber() {
		synchronized (locker) {
			// trazi prvi slobodni stream, ukoliko postoji
			for (int x = 0; x < streamList.length; x++) // za sve aktivne tranzicije
			{
				if (streamList[x].IsStreamFree()) {
					return x;
				}
			}
			return STREAM_MANAGER_NO_FREE_STREAM_FOUND;
		}
	}

	/*
	 * Vraca TRUE ako je stream dostupan
	 */
	public boolean AreFreeStreamAvailabile() {
		synchronized (locker) {
			// trazi prvi slobodni stream, ukoliko postoji
			for (int x = 0; x < streamList.length; x++) // za sve aktivne tranzicije
			{
				if (streamList[x].IsStreamFree()) {
					return true;
				}
			}
			return false;
		}
	}

	public int GetNumberOfStreams() {
		return streamList.length;
	}

	public void ResetApplicationMaxTimeoutCounter() {
	}

	public void GetStreamObjectStatus(Object[][] tempObject) {
		synchronized (locker) {
			for (int x = 0; x < streamList.length; x++) {
				streamList[x].GetStreamObjectStatus(x, tempObject[x]);
			}
		}
	}

}
