/*
 * Holds one node's login and network data, set either by Update or from a response array; neither
 * method sets serverAddress or serverPort.
 */
package hr.fer.biomed.flexyNET;

public class LoginData
{
	public int NetworkAddress;
	public String KEY1;
	public String userName;
	public String password;
	public int enjegaID;
	public int status;
	public String serverAddress;
	public int serverPort;

	public void Update(int _NetworkAddress, String _KEY1,
			String _userName, String _password, int _enjegaID, int _status)
	{
		NetworkAddress = _NetworkAddress;
		KEY1 = _KEY1;
		userName = _userName;
		password = _password;
		enjegaID = _enjegaID;
		status = _status;

	}

	/**
	 * Slot 0 is skipped; if the cast of slot 3 throws, enjegaID stays -1, and if slot 4 throws,
	 * status stays 0.
	 */
	public void UpdateFromGetNetworkDataResponse(Object DataMessageForm[])
	{
		NetworkAddress = (Integer) DataMessageForm[1];
		KEY1 = (String) DataMessageForm[2];
		enjegaID = -1;
		enjegaID = (Integer) DataMessageForm[3];
		status = 0;
		status = (Integer) DataMessageForm[4];
	}
}
