/*
 * Static helpers that convert ints, shorts and longs to and from byte arrays with the lowest byte
 * first, and Strings to and from byte arrays with one byte per char.
 */
package hr.fer.biomed.util;

public class Converter {
   /**
    * Lowest byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
    */
   public static byte[] convertToByte(int Data){
   
      byte[] returnValue = new byte[4];
   
      for (int x = 0; x < 4; x++){
         returnValue[x] = (byte)(0xff & (Data >> (8 * x)));
      }
   
      return returnValue;
   
   }

   /**
    * Adds up len bytes starting at offset, lowest first, and the mask stops sign extension; for
    * example {0x04, 0x03} with len 2 gives 0x0304 = 772.
    */
   public static int byteArrToInteger(byte[] data, int offset,int len) {
      int ret = 0;
      for (int x = 0; x < len; x++) {
         ret += (data[x + offset] & 0xff) << (8 * x);
      }
   
      return ret;
   }
   
   
   /**
    * The cast to short keeps the sign, so {0xFF, 0xFF} gives -1.
    */
   public static short byteArrToShort(byte[] bytes, int index) {
      return (short) (
            ((0xFF & bytes[index]) << (8 * 0)) |
                  ((0xFF & bytes[index + 1]) << (8 * 1))
            );
   
   }
   
   public static int byteArrToInteger(byte[] bytes, int index) {
      return (
            ((0xFF & bytes[index]) << (8 * 0)) |
                  ((0xFF & bytes[index + 1]) << (8 * 1)) |
                  ((0xFF & bytes[index + 2]) << (8 * 2)) |
                  (((0xFF & bytes[index + 3]) << (8 * 3)))
            );
   }
   
   /**
    * Masking with 0xFFL widens each byte to a long before the shift, so shifts up to 56 bits keep
    * every byte.
    */
   public static long byteArrToLong(byte[] bytes, int index) {
      return (
            ((0xFFL & bytes[index]) << (8 * 0)) |
            ((0xFFL & bytes[index + 1]) << (8 * 1)) |
            ((0xFFL & bytes[index + 2]) << (8 * 2)) |
            ((0xFFL & bytes[index + 3]) << (8 * 3)) |
            ((0xFFL & bytes[index + 4]) << (8 * 4)) |
            ((0xFFL & bytes[index + 5]) << (8 * 5)) |
            ((0xFFL & bytes[index + 6]) << (8 * 6)) |
            (((0xFFL & bytes[index + 7]) << (8 * 7)))
            );
   }
   
   
   /**
    * Returns the unsigned value 0..255, so (byte)-1 gives 255.
    */
   public static int byteToInt(byte data) {
      return (data & 0xff);
   }
   
   
   public static short byteToShort(byte data) {
      return (short) (data & 0xff);
   }
   
   /**
    * Stops at the end of the source array or after length bytes, whichever comes first; the
    * destination must have room from destOffset onward.
    */
   public static void copyArr (byte[] srcArray, int srcOffset, byte[] destArray, int destOffset, int length) {
      for (int i = srcOffset; i < srcArray.length && i < srcOffset + length; i++)
         destArray[destOffset++] = srcArray[i];
   
   }
   
     public static String getStringFromBytes(byte[] data, int offset, int length){
      String retString = "";
      for (int x = 0; x < length; x++){
         retString += (char)data[x + offset];
      }
   
      return retString;
   }
   
    /**
     * Keeps only the low 8 bits of each char, so it round-trips with getStringFromBytes for ASCII
     * text.
     */
    public static byte[] GetBytesfromString(String stringData){
      
      byte [] returnData=new byte[stringData.length()];
     
      
      for(int x=0;x<stringData.length();x++) {returnData[x]=(byte)stringData.charAt(x);}
      
      return returnData;
   
   }

}
