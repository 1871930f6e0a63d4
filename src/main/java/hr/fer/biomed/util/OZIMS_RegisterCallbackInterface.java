/*
 * Receives a reason, which is a stream name or "ERROR", and row data, which is null on failure.
 */
package hr.fer.biomed.util;

public interface OZIMS_RegisterCallbackInterface {

	
	
		public void OZIMSRegisterCallback(String reason,Object[] data);
	
	
}
