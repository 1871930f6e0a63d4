/*
 * Callback contract: implementers receive an integer status through ProcessReceivedText.
 */
package hr.fer.biomed.gluco;

public interface GlucoProcessReceivedTextInterface {
	public void ProcessReceivedText(int status);
}
