package hr.fer.biomed.flexyNET;

/**
 * 
 * State of the circular byte buffer used by FifoClass.
 * 
 */

public class FifoStruct {
    
    //###############################
    //## Propertys and Members #####
    //##############################
    
    public byte buffer[]; //buffer for data storage
    
    /**
     * Both pointers stay within 0 to buffer.length-1, and each wraps to 0 at the end.
     */
    public int wrPointer; //Wr Pointer
    public int rdPointer; //Rd Pointer
    
    /**
     * Every read and write changes AvabileSpace and DataStored by equal and opposite amounts.
     */
    public int AvabileSpace; //free space for free buffer
    public int DataStored; //data stored in buffer
    
    public boolean busy;
    
}
