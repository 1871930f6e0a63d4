/*
 * Bundles a stream, a connection number and a callback outcome, typed by CallbackActionInterface's
 * enum rather than the nested one.
 */
package hr.fer.biomed.flexyNET;

public class StreamBlockingSendResult
{
	public GenericStream stream;
	public int connectionNumber;

	public enum CallbackArgument
	{
		ReceiveDone, SentDone, CommunicationError, CommunicationTimeout, sequenceError, UnspecifiedError
	}

	public CallbackActionInterface.CallbackArgument callbackArgument;

}
