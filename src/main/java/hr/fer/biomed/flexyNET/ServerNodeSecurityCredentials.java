/*
 * Holds a server node's name, address and four key slots; the LoginData constructor fills only
 * name, address and KEY1, using the platform default charset.
 */
package hr.fer.biomed.flexyNET;

public class ServerNodeSecurityCredentials
{

	public String name = "";
	public int address = 0;

	public byte[] KEY1;
	public byte[] KEY2;
	public byte[] KEY3;
	public byte[] KEY4;

	public int lastKEY = 0; // zadnji koristeni KEY
	public int lastChalleng = 0; // zadnji izazov koji je poslan

	ServerNodeSecurityCredentials()
	{

	}

	ServerNodeSecurityCredentials(LoginData loginData)
	{
		name = loginData.userName;
		address = loginData.NetworkAddress;
		KEY1 = loginData.KEY1.getBytes();
	}

}
