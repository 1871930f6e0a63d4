/*
 * Contract for sending one value, passed as a short, that reports a boolean result.
 */
package hr.fer.biomed.gluco;

public interface GlucoSendByteInterface {
	public boolean SendByte(short data); 
}
