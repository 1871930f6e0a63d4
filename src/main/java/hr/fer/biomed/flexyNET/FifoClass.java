/*
 * A fixed-size circular byte queue: writers copy bytes in at wrPointer and readers take them out
 * at rdPointer, and each pointer wraps to 0 at the end of the array. The state lives in a
 * FifoStruct whose DataStored and AvabileSpace counters move in opposite directions on every
 * write, read or skip. Each method here keeps their sum at the array length minus 2. Methods that
 * move pointers synchronize on locker, while DataStored, LeftSpace, PeakByte and
 * ReadByteFromFIFOWithoutLock do not. A write that does not fit, or a read larger than what is
 * stored, leaves the queue unchanged and raises no error.
 */
package hr.fer.biomed.flexyNET;

/**
 * 
 * Circular byte buffer used by the thread responsible for data reading.
 * 
 */

public class FifoClass {
    
    //###############################
    //## Propertys and Members #####
    //##############################
    
    public FifoStruct FIFO;
    
    /**
     * Being public, it lets a caller hold the lock across several calls. Java monitors are
     * reentrant, so a caller holding it can still call the synchronized methods.
     */
    public Object locker = new Object();
    
    //###############################
    //## Construct & destruct #####
    //##############################
    
    public FifoClass(int SizeOfFIFO) {
        
        FIFO = new FifoStruct();
        FIFO.buffer = new byte[SizeOfFIFO];
        FIFO.busy = false;
        FIFO.rdPointer = 0;
        FIFO.wrPointer = 0;
        // Two slots are held back, and writes also refuse to bring AvabileSpace to 0, so at most
        // SizeOfFIFO - 3 bytes are queued. For example, with SizeOfFIFO 10, AvabileSpace starts at
        // 8 and writing stops once 7 bytes are stored.
        FIFO.AvabileSpace = SizeOfFIFO - 2;
        FIFO.DataStored = 0;
    }
    
    
    //###############################
    //## public methods #####
    //##############################
    
    public int DataStored() {
        
        return FIFO.DataStored;
    }
    
    public int  LeftSpace() {
        
        return FIFO.AvabileSpace;
    }
    
    
    
    public void ClearALL() { 
        
        // Only the pointers and counters are reset; the old bytes stay in the array, where
        // PeakByte can still reach them.
        synchronized (locker) {
            FIFO.AvabileSpace = FIFO.buffer.length - 2;
            FIFO.DataStored = 0;
            FIFO.rdPointer = 0;
            FIFO.wrPointer = 0;
        }
    } 
    
    /**
     * 
     * @param data 
     * Write to FIFO 1 byte
     */
    public void WriteToFIFO(byte data) {
        
        synchronized (locker) {
            // Needs more than one free slot; a byte that does not fit is dropped without notice.
            if (FIFO.AvabileSpace > 1) {
                
                FIFO.buffer[FIFO.wrPointer++] = data;
                
                if (FIFO.wrPointer >= FIFO.buffer.length) {
                    
                    FIFO.wrPointer = 0;
                }
                FIFO.AvabileSpace--;
                FIFO.DataStored++;
            }
        }
    }
    
    /**
     *  Write to FIFO multiple byte
     * @param buff
     * @param ofset 
     * @param lenght
     */
    public void WriteToFIFO(byte[] buff, int ofset, int lenght){
        
        synchronized (locker) {
            // The test is strictly greater, so a block as large as AvabileSpace is rejected whole
            // rather than written in part.
            if (FIFO.AvabileSpace > lenght) {
                int _dataToCopy = lenght;
                int _offset = ofset;
                
                // Splits into two copies when the block runs past the array end. With a 10-byte
                // array, wrPointer 7 and lenght 5, bytes 0-2 go to slots 7-9, wrPointer wraps to
                // 0, and bytes 3-4 go to slots 0-1, leaving wrPointer at 2.
                if (FIFO.wrPointer + lenght > FIFO.buffer.length) {
                    
                    //we will need 2 buffer cyrcle
                    
                    _dataToCopy = FIFO.buffer.length - FIFO.wrPointer;
                    System.arraycopy(buff, ofset, FIFO.buffer, FIFO.wrPointer, _dataToCopy);
                    FIFO.wrPointer += _dataToCopy;
                    _offset += _dataToCopy;
                    
                    if (FIFO.wrPointer >= FIFO.buffer.length) {
                        
                        FIFO.wrPointer = 0;
                    }
                    _dataToCopy = lenght - _dataToCopy;
                }
                
                System.arraycopy(buff, _offset, FIFO.buffer, FIFO.wrPointer, _dataToCopy);
                FIFO.wrPointer += _dataToCopy;
                
                if (FIFO.wrPointer >= FIFO.buffer.length) {
                    
                    FIFO.wrPointer = 0;
                }
                
                FIFO.AvabileSpace -= lenght;
                FIFO.DataStored += lenght;
            }
        }
    }
    
    /**
     *  Write to FIFO multiple byte
     * @param buff
     * @param ofset 
     * @param lenght
     */
    public void WriteToFIFO(char[] buff, int ofset, int lenght){
        
        synchronized (locker) {
            if (FIFO.AvabileSpace > lenght) {
                
                for (int x = 0; x < lenght; x++) {
                    
                    // Each char is narrowed to its low 8 bits, so chars above 255 lose their high
                    // byte. The copy goes byte by byte with a wrap check at each step.
                    FIFO.buffer[FIFO.wrPointer++] = (byte) buff[ofset + x];
                    
                    if (FIFO.wrPointer >= FIFO.buffer.length) {
                        
                        FIFO.wrPointer = 0;
                    }
                }
                
                FIFO.AvabileSpace -= lenght;
                FIFO.DataStored += lenght;
            }
        }
    }
    
    /**
     *  Copy bytes from FIFO to buffer
     * @param buff
     * @param ofset 
     * @param lenght
     */
    public void ReadFromFIFO(byte[] buff, int ofset, int lenght) {
        
        synchronized (locker) {
            // If fewer than lenght bytes are stored, nothing is copied and buff keeps its
            // contents, so callers must check DataStored first to know whether the read happened.
            if (FIFO.DataStored >= lenght) {
                
                //we got enough data
                int _dataToCopy = lenght;
                
                int _offset = ofset;
                
                // Mirrors the two-copy split used in the array write, with rdPointer in place of
                // wrPointer.
                if (FIFO.rdPointer + lenght > FIFO.buffer.length) {
                    
                    //we will need 2 buffer cyrcle
                    
                    _dataToCopy = FIFO.buffer.length - FIFO.rdPointer;
                    
                    System.arraycopy(FIFO.buffer, FIFO.rdPointer, buff, _offset, _dataToCopy);
                    FIFO.rdPointer += _dataToCopy;
                    _offset += _dataToCopy;
                    
                    if (FIFO.rdPointer >= FIFO.buffer.length) {
                        
                        FIFO.rdPointer = 0;
                    }
                    _dataToCopy = lenght - _dataToCopy;
                }
                
                System.arraycopy(FIFO.buffer, FIFO.rdPointer, buff, _offset, _dataToCopy);
                FIFO.rdPointer += _dataToCopy;
                
                if (FIFO.rdPointer >= FIFO.buffer.length) {
                    
                    FIFO.rdPointer = 0;
                }
                
                FIFO.AvabileSpace += lenght;
                FIFO.DataStored -= lenght;
            }
        }
    }
    
    /**
     * Read one byte
     * @return
     */
    public byte ReadByteFromFIFO() {
        // An empty queue returns this 0, which looks the same as a stored zero byte; check
        // DataStored first to tell them apart.
        byte tempByte = 0;
        
        synchronized (locker) {
            
            if (FIFO.DataStored > 0) {
                tempByte = FIFO.buffer[FIFO.rdPointer++];
                
                if (FIFO.rdPointer >= FIFO.buffer.length) {
                    
                    FIFO.rdPointer = 0;
                }
                FIFO.AvabileSpace++;
                FIFO.DataStored--;
            }
        }
        return (tempByte);
    }
    
    /**
     * Read one byte with offest from RD 
     * pointer without moving the RD pointer.
     * @param offsetFromStart
     * @return
     */
    public byte PeakByte(int offsetFromStart) {
        
        // Reads without locking and without moving rdPointer, and the modulo wraps the index:
        // array length 10, rdPointer 8 and offset 3 give slot 1. Offsets must stay below
        // DataStored, because larger ones land on slots that hold no queued byte.
        int tempRdPointer = FIFO.rdPointer + offsetFromStart;
        byte tempByte = FIFO.buffer[tempRdPointer % FIFO.buffer.length];
        return (tempByte);
    }
    
    /**
     *  Move RD Pointer for increment value 
     * @param Increment
     */
    public void IncrementRdPointer(int Increment) {
        
        synchronized (locker) {
            
            // Skips Increment queued bytes by stepping rdPointer with wraparound; if fewer are
            // stored, nothing moves.
            if (FIFO.DataStored >= Increment) {
                for (int x = 0; x < Increment; x++) {
                    
                    FIFO.rdPointer++;
                    
                    if (FIFO.rdPointer >= FIFO.buffer.length) {
                        
                        FIFO.rdPointer = 0;
                    }
                }
                
                FIFO.AvabileSpace += Increment;
                FIFO.DataStored -= Increment;
            }
        }
    }
    
    
    /**
     * Same steps as ReadByteFromFIFO but without taking locker, so a caller that must not race
     * other FIFO calls holds locker around it.
     */
    public byte ReadByteFromFIFOWithoutLock() {
        byte tempByte = 0;
        
        if (FIFO.DataStored > 0) {
            
            tempByte = FIFO.buffer[FIFO.rdPointer++];
            
            if (FIFO.rdPointer >= FIFO.buffer.length) {
                
                FIFO.rdPointer = 0;
            }
            FIFO.AvabileSpace++;
            FIFO.DataStored--;
        }
        
        return (tempByte);
        
    }
}
