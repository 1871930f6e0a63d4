/*
 * A single stream callback that gets the calling stream, its stream number and one of six outcome
 * values, returns a boolean and may throw IOException.
 */
package hr.fer.biomed.flexyNET;

import java.io.IOException;

public interface CallbackActionInterface{
  
   public enum CallbackArgument  {
        ReceiveDone,
        SentDone,
        CommunicationError,
        CommunicationTimeout,
        sequenceError,
        UnspecifiedError
    }
      
   boolean StreamCalbackAction(GenericStream CallerClass, int Stream,  CallbackArgument Argument) throws IOException;
    
}
