/*
 * Packs a table of boxed values into a little-endian byte stream and unpacks such a stream back
 * into the table. The table lives in data[row][column], together with columnNumber, rowNumber, an
 * identification string and one type code per column in dataType. The resize helpers and
 * AddRowData keep these fields in step. AddDataToByteArray runs CheckForNullData, then
 * UpdateDataType, then writes a header of column count, identification and type codes, followed by
 * each row's cells. DecodeDataFromByteArray reads the same layout and overwrites those same fields
 * in place.
 */
package hr.fer.biomed.flexyNET;

import hr.fer.biomed.util.Converter;

import java.util.Arrays;

public class pSQLStruturedDataClass 
{
	/**
	 * Cells are indexed data[row][column]. Encoding calls toString on numeric cells and casts
	 * String and byte[] cells, so every cell in an encoded range must be of a class that
	 * UpdateDataType accepts.
	 */
	public Object[][]	data;
	/**
	 * Logical column count. It is encoded as a single byte, so only its low 8 bits survive a round
	 * trip; for example, 257 columns is written as 1.
	 */
	public int			columnNumber;
	/**
	 * Logical row count. ResizeRows treats the old value as the first row that still needs
	 * allocating, so it must match the rows already built.
	 */
	public int			rowNumber;
	public String 		identification;
	/**
	 * Refreshed from identification.length() on encode and read from the 2-byte length prefix on
	 * decode; the value passed to the first constructor is only held until then.
	 */
	int					identificationLength;
	/**
	 * One type code per column, taken from the pSQL_DATA_TYPE_* constants; it decides how many
	 * bytes each cell takes in the stream and how it is read back.
	 */
	public byte[]		dataType;

	/**
	 * Type codes are written as one byte per column in the header. Numeric codes take 1, 2, 4 or 8
	 * bytes per cell; STRING and SHORT_BYTE_ARRAY carry a 2-byte length prefix and LONG_BYTE_ARRAY
	 * a 4-byte one.
	 */
	public static final byte pSQL_DATA_TYPE_UINT8				= 0;
	public static final byte pSQL_DATA_TYPE_UINT16				= 1;
	public static final byte pSQL_DATA_TYPE_UINT32				= 2;
	public static final byte pSQL_DATA_TYPE_UINT64				= 3;
	public static final byte pSQL_DATA_TYPE_INT8				= 4;
	public static final byte pSQL_DATA_TYPE_INT16				= 5;
	public static final byte pSQL_DATA_TYPE_INT32				= 6;
	public static final byte pSQL_DATA_TYPE_INT64				= 7;
	public static final byte pSQL_DATA_TYPE_FLOAT				= 8;
	public static final byte pSQL_DATA_TYPE_DOUBLE				= 9;
	public static final byte pSQL_DATA_TYPE_STRING				= 10;
	public static final byte pSQL_DATA_TYPE_SHORT_BYTE_ARRAY	= 11;
	public static final byte pSQL_DATA_TYPE_LONG_BYTE_ARRAY		= 12;
	

	
	/**
	 * Allocates a RowNumber by ColumnNumber grid of null cells with dataType all code 0, which
	 * reads as UINT8 until UpdateDataType runs. A zero count prints a message and returns early,
	 * leaving data, dataType and identification null and both counts zero.
	 */
	public pSQLStruturedDataClass(int ColumnNumber, int RowNumber, String Identification, int IdentificationLength)
	{
		if (ColumnNumber == 0)
		{
			System.out.println("pSQLStruturedDataClass: ColumnNumber can not be null!!!!");
			return;
		}
		
		if (RowNumber == 0)
		{
			System.out.println("pSQLStruturedDataClass: RowNumber can not be null!!!!");
			return;
		}
		
		columnNumber = ColumnNumber;
		rowNumber = RowNumber;
		
		this.data = new Object[RowNumber][];
		for (int x=0;x<RowNumber;x++)
			this.data[x] = new Object[ColumnNumber];
		
		dataType = new byte[ColumnNumber];
		
		this.identification = Identification;
		identificationLength = IdentificationLength;
}

	/**
	 * Builds the same grid as the other constructor, but also copies the first ColumnNumber type
	 * codes from DataType, which must hold at least that many. It takes identificationLength from
	 * the string, so Identification must not be null here.
	 */
	public pSQLStruturedDataClass(String Identification, int ColumnNumber, int RowNumber, byte[] DataType)
	{
		if (ColumnNumber == 0)
		{
			System.out.println("pSQLStruturedDataClass: ColumnNumber can not be null!!!!");
			return;
		}

		if (RowNumber == 0)
		{
			System.out.println("pSQLStruturedDataClass: RowNumber can not be null!!!!");
			return;
		}

		columnNumber = ColumnNumber;
		rowNumber = RowNumber;

		this.data = new Object[RowNumber][];
		for (int x=0;x<RowNumber;x++)
		{
			this.data[x] = new Object[ColumnNumber];
		}

		dataType = new byte[ColumnNumber];

		// A null DataType leaves every column at code 0, UINT8.
		if (DataType != null)
		{
			for (int x=0;x<this.columnNumber;x++)
				this.dataType[x] = DataType[x];
		}

		this.identification = Identification;
		identificationLength = this.identification.length();
	}

	/**
	 * Sets the column count and pads or truncates dataType and every row to it; new slots become
	 * code 0 and null cells. A null row is first replaced by a one-slot array so copyOf has an
	 * array to copy. data itself must already be non-null.
	 */
	void ResizeColumns(int ColumnNumber)
	{
		this.columnNumber = ColumnNumber;

		if(this.dataType==null)
			this.dataType = new byte[this.columnNumber];
		else
			this.dataType = Arrays.copyOf(this.dataType, this.columnNumber);

		for (int x=0;x<data.length;x++)
		{
			if(data[x] == null)
				this.data[x] = new Object[1];

			this.data[x] = Arrays.copyOf(this.data[x], this.columnNumber);
		}
	}
	
	/**
	 * Grows or shrinks the row array to RowsNumber, keeping rows below the old rowNumber as they
	 * are and allocating or widening only the rows from the old count up. Example: with rowNumber
	 * 2, ResizeRows(5) keeps rows 0 and 1 and fills rows 2 to 4 with columnNumber nulls;
	 * ResizeRows(1) just truncates.
	 */
	void ResizeRows(int RowsNumber)
	{
		int startRowNumber = this.rowNumber;

		this.rowNumber = RowsNumber;
		this.data = Arrays.copyOf(this.data, this.rowNumber);

		if (startRowNumber<0)
			startRowNumber = 0;

		for (int x=startRowNumber;x<this.rowNumber;x++)
		{
			if(this.data[x] == null)
				this.data[x] = new Object[this.columnNumber];
			else
				this.data[x] = Arrays.copyOf(this.data[x], this.columnNumber);
		}
	}
	
	/**
	 * Copies the first ObjectColumnNumber entries of Data into row ObjectRowIndex. The table grows
	 * to include that row, and every row is reshaped when the column count changes. Data must hold
	 * at least that many entries, and the cell objects are stored by reference.
	 */
	public void AddRowData(int ObjectRowIndex, Object[] Data, int ObjectColumnNumber) 
	{
		if (data == null)
			data = new Object[1][];
				
		// An index equal to or past the end grows the table to index+1 rows; for example, index 4
		// on a 3-row table gives 5 rows.
		if (data.length<=ObjectRowIndex)
			ResizeRows(ObjectRowIndex+1);

		// A different width resets columnNumber for the whole table, so rows added earlier are
		// padded with nulls or cut.
		if (ObjectColumnNumber!=this.columnNumber)
		{
			this.columnNumber = ObjectColumnNumber;
			ResizeColumns(this.columnNumber);
		}
		
		for (int x=0;x<ObjectColumnNumber;x++)
			this.data[ObjectRowIndex][x] = Data[x];
	}

	/**
	 * Scans rows RowNumberStart to RowNumberEnd inclusive and throws on the first null cell, so
	 * that UpdateDataType and the encoder can call methods on every cell.
	 */
	public void CheckForNullData(int RowNumberStart, int RowNumberEnd) throws Exception
	{
		int RowsToSendPointer;
				
		for (RowsToSendPointer=RowNumberStart;RowsToSendPointer<=RowNumberEnd;RowsToSendPointer++)
			for (int x=0;x<this.columnNumber;x++)
				if (this.data[RowsToSendPointer][x] == null)
				{
					System.out.println("pSQLStruturedDataClass.CheckForNullData: Data can not be null!!! \n Row: "+Integer.toString(RowsToSendPointer)+"  Coll: "+Integer.toString(this.columnNumber));
					throw new Exception("pSQL AddDataToByteArray: Data can not be null!!! \n Row: "+Integer.toString(RowsToSendPointer)+"  Coll: "+Integer.toString(this.columnNumber));
				}
	}
	
	/**
	 * Sets each column's code from the runtime class of the cell in row RowNumberStart only; later
	 * rows are taken to hold the same class. Byte maps to UINT8, Short to INT16, Integer to INT32
	 * and Long to INT64; Float, Double and String map to their own codes, and any other class
	 * throws.
	 */
	public void UpdateDataType(int RowNumberStart, int RowNumberEnd) throws Exception
	{
		String dataTypeString;
		
		for (int x=0;x<this.columnNumber;x++)
		{
			dataTypeString = data[RowNumberStart][x].getClass().getSimpleName();
			if (dataTypeString.equals("Byte"))
            {
                this.dataType[x] = pSQL_DATA_TYPE_UINT8;
            }
            else
                if (dataTypeString.equals("Short"))
                {
                    this.dataType[x] = pSQL_DATA_TYPE_INT16;
                }
                else
                    if (dataTypeString.equals("Integer"))
                    {
                        this.dataType[x] = pSQL_DATA_TYPE_INT32;
                    }
                    else
                        if (dataTypeString.equals("Long"))
                        {
                            this.dataType[x] = pSQL_DATA_TYPE_INT64;
                        }
                        else
                            if (dataTypeString.equals("Float"))
                            {
                                this.dataType[x] = pSQL_DATA_TYPE_FLOAT;
                            }
                            else
                                if (dataTypeString.equals("Double"))
                                {
                                    this.dataType[x] = pSQL_DATA_TYPE_DOUBLE;
                                }
                                else
                                    if (dataTypeString.equals("String"))
                                    {
                                        this.dataType[x] = pSQL_DATA_TYPE_STRING;
                                    }
                                    else
                                        if (dataTypeString.equals("Byte[]") || dataTypeString.equals("byte[]"))
                                        {
                                            // Byte arrays start as the short form and switch to
                                            // LONG_BYTE_ARRAY if any row in the range holds more
                                            // than 0xFFFF (65535) bytes, because the short form's
                                            // prefix has only 2 bytes. Example: lengths 100 and
                                            // 70000 give LONG.
                                            this.dataType[x] = pSQL_DATA_TYPE_SHORT_BYTE_ARRAY;
                                            int tempMax = 0;
                                            for (int tempRow=RowNumberStart;tempRow<=RowNumberEnd;tempRow++)
                                                if (((byte[]) this.data[tempRow][x]).length > 0XFFFF)
                                                {
                                                    this.dataType[x] = pSQL_DATA_TYPE_LONG_BYTE_ARRAY;
                                                }
                                        }
                                        else
                                        {
                                            System.out.println("pSQLStruturedDataClass.UpdateDataType: Unresolved conversion of data type \""+data[RowNumberStart][x].getClass().getSimpleName()+"\"");
                                            throw new Exception("pSQL AddDataToByteArray: Unresolved conversion of data type "+data[RowNumberStart][x].getClass().getSimpleName());
                                        }
		}
	}
	
	/**
	 * Serialises rows RowNumberStart to RowNumberEnd inclusive and returns exactly the bytes
	 * written, laid out as header, identification, type codes, then each row's cells in column
	 * order. Returns null for a negative start; an end below the start encodes just the start row.
	 */
	public byte[] AddDataToByteArray(int RowNumberStart, int RowNumberEnd) throws Exception 
	{
		int tempDataPointer = 0;
		int RowsToSendPointer;
		byte[] tempArrayData;
		
		if (RowNumberStart<0)
			return null;
		
		if (RowNumberEnd<RowNumberStart)
			RowNumberEnd = RowNumberStart;
		
		// Working buffer that is grown on demand and trimmed at the end, so 2048 is only a
		// starting size.
		tempArrayData = new byte[2048];
		
		// Order matters: UpdateDataType calls getClass on cells and casts byte arrays, so nulls
		// must be rejected first.
		CheckForNullData(RowNumberStart,  RowNumberEnd);
		
		UpdateDataType(RowNumberStart,  RowNumberEnd);

		// The cast keeps only the low 8 bits of the count.
		tempArrayData[tempDataPointer++] = (byte) this.columnNumber;

		if (this.identification!=null)
			this.identificationLength = identification.length();
		else
			this.identificationLength = 0;
		
		// Little-endian: identification "AB" gives bytes 2 and 0. With 2 columns the header
		// becomes 2, 2, 0, 'A', 'B' and then the 2 type codes, 7 bytes in all.
		tempArrayData[tempDataPointer++] = (byte) (identificationLength&0xFF);
		tempArrayData[tempDataPointer++] = (byte) ((identificationLength>>8)&0xFF);

		// Makes room for the identification and the type codes in one step, with 1000 bytes spare.
		if (tempArrayData.length <= tempDataPointer+identificationLength+this.columnNumber)
			tempArrayData = Arrays.copyOf(tempArrayData, tempDataPointer+identificationLength+this.columnNumber+1000);
		// Each char is cast to byte, so only its low 8 bits are written.
		for (int x=0;x<identificationLength;x++)
			tempArrayData[tempDataPointer++] = (byte) this.identification.charAt(x);

		for (int x=0;x<this.columnNumber;x++)
			tempArrayData[tempDataPointer++] = this.dataType[x];

		for (RowsToSendPointer= RowNumberStart; RowsToSendPointer<=RowNumberEnd;RowsToSendPointer++)
		{
			//ToDo: Add check to ensure that in row all data types are same like set in dataType
			for (int x=0;x<this.columnNumber;x++)
			{
				// Ten bytes of headroom covers the widest fixed cell (8 bytes) and the 2- or
				// 4-byte length prefixes; variable payloads get their own check below.
				if (tempArrayData.length <= tempDataPointer+10)
					tempArrayData = Arrays.copyOf(tempArrayData, tempArrayData.length+1000);

				switch (this.dataType[x])
                {
                    // Numeric cells are re-parsed from toString, so a cell works if its text
                    // parses as a number of the column's width; UINT8 and INT8 accept only -128 to
                    // 127.
                    case pSQL_DATA_TYPE_UINT8:
                        tempArrayData[tempDataPointer++] = Byte.parseByte(this.data[RowsToSendPointer][x].toString());
                        break;
                    case pSQL_DATA_TYPE_INT8:
                        tempArrayData[tempDataPointer++] = Byte.parseByte(this.data[RowsToSendPointer][x].toString());
                        break;
                    // The value is parsed as int and only its low 2 bytes are kept, low byte
                    // first; for example, 300 gives 0x2C, 0x01.
                    case pSQL_DATA_TYPE_UINT16:
                        for (int y=0;y<2;y++)
                            tempArrayData[tempDataPointer++] = (byte) ((Integer.parseInt(this.data[RowsToSendPointer][x].toString())>>(y*8))&0xFF);
                        break;
                    case pSQL_DATA_TYPE_INT16:
                        for (int y=0;y<2;y++)
                            tempArrayData[tempDataPointer++] = (byte) ((Integer.parseInt(this.data[RowsToSendPointer][x].toString())>>(y*8))&0xFF);
                        break;
                    case pSQL_DATA_TYPE_UINT32:
                        for (int y=0;y<4;y++)
                            tempArrayData[tempDataPointer++] = (byte) ((Integer.parseInt(this.data[RowsToSendPointer][x].toString())>>(y*8))&0xFF);
                        break;
                    case pSQL_DATA_TYPE_INT32:
                        for (int y=0;y<4;y++)
                            tempArrayData[tempDataPointer++] = (byte) ((Integer.parseInt(this.data[RowsToSendPointer][x].toString())>>(y*8))&0xFF);
                        break;
                    case pSQL_DATA_TYPE_UINT64:
                        for (int y=0;y<8;y++)
                            tempArrayData[tempDataPointer++] = (byte) ((Long.parseLong(this.data[RowsToSendPointer][x].toString())>>(y*8))&0xFF);
                        break;
                    case pSQL_DATA_TYPE_INT64:
                        for (int y=0;y<8;y++)
                            tempArrayData[tempDataPointer++] = (byte) ((Long.parseLong(this.data[RowsToSendPointer][x].toString())>>(y*8))&0xFF);
                        break;
                    case pSQL_DATA_TYPE_FLOAT:
                        // The raw IEEE 754 bits go through Converter.convertToByte, and its first
                        // 4 bytes are written in the order it returns; the decoder reads them back
                        // with Converter.byteArrToInteger.
                        byte tempFloatArray[] = Converter.convertToByte(Float.floatToIntBits(Float.parseFloat(this.data[RowsToSendPointer][x].toString())));
                        for (int y=0;y<4;y++)
                            tempArrayData[tempDataPointer++] = tempFloatArray[y];
                        break;
                    case pSQL_DATA_TYPE_DOUBLE:
                        // Raw IEEE 754 bits of the double, written low byte first.
                        for (int y=0;y<8;y++)
                            tempArrayData[tempDataPointer++] = (byte) ((Double.doubleToLongBits(Double.parseDouble(this.data[RowsToSendPointer][x].toString()))>>(y*8))&0xFF);
                        break;
                    case pSQL_DATA_TYPE_STRING:
                        // A 2-byte length, low byte first, then one byte per char.
                        String tempString = (String) this.data[RowsToSendPointer][x];
                        tempArrayData[tempDataPointer++] = (byte) (tempString.length()&0xFF);
                        tempArrayData[tempDataPointer++] = (byte) ((tempString.length()>>8)&0xFF);
                        // When the payload would not fit past the current pointer, the buffer
                        // grows by the payload length plus one.
                        if (tempArrayData.length <= tempDataPointer+1+tempString.length())
                            tempArrayData = Arrays.copyOf(tempArrayData, tempArrayData.length+1+tempString.length());

                        for (int y=0;y<tempString.length();y++)
                            tempArrayData[tempDataPointer++] = (byte) tempString.charAt(y);
                        break;
                    case pSQL_DATA_TYPE_SHORT_BYTE_ARRAY:
                        // Same 2-byte length layout as strings; UpdateDataType picks this code
                        // only when every array in the range is at most 65535 bytes.
                        byte[] tempShortArray = (byte[]) this.data[RowsToSendPointer][x];
                        tempArrayData[tempDataPointer++] = (byte) (tempShortArray.length&0xFF);
                        tempArrayData[tempDataPointer++] = (byte) ((tempShortArray.length>>8)&0xFF);
                        if (tempArrayData.length <= tempDataPointer+1+tempShortArray.length)
                            tempArrayData = Arrays.copyOf(tempArrayData, tempArrayData.length+1+tempShortArray.length);

                        for (int y=0;y<tempShortArray.length;y++)
                            tempArrayData[tempDataPointer++] = tempShortArray[y];
                        break;
                    case pSQL_DATA_TYPE_LONG_BYTE_ARRAY:
                        // A 4-byte little-endian length followed by the bytes.
                        byte[] tempLongArray = (byte[]) this.data[RowsToSendPointer][x];
                        tempArrayData[tempDataPointer++] = (byte) (tempLongArray.length&0xFF);
                        tempArrayData[tempDataPointer++] = (byte) ((tempLongArray.length>>8)&0xFF);
                        tempArrayData[tempDataPointer++] = (byte) ((tempLongArray.length>>16)&0xFF);
                        tempArrayData[tempDataPointer++] = (byte) ((tempLongArray.length>>24)&0xFF);
                        if (tempArrayData.length <= tempDataPointer+1+tempLongArray.length)
                            tempArrayData = Arrays.copyOf(tempArrayData, tempArrayData.length+1+tempLongArray.length);

                        for (int y=0;y<tempLongArray.length;y++)
                            tempArrayData[tempDataPointer++] = tempLongArray[y];
                        break;
                    // Unknown codes write nothing for that cell.
                    default:
                        break;
                }

			}
		}
			
		// Copies only the bytes written, so the result length equals the encoded size.
		byte[] tempReturnArray = new byte[tempDataPointer];
		for (int x=0;x<tempDataPointer;x++)
			tempReturnArray[x] = tempArrayData[x];
		
		return tempReturnArray;
	}

	/**
	 * Rebuilds the table from an encoded stream. Returns 1, or 0 when the input is null, shorter
	 * than the 3-byte fixed header, or ends inside a field. Null or short input resets the counts
	 * and the identification. A later failure can leave the header fields and rows decoded so far
	 * changed while rowNumber keeps its old value.
	 */
	public int DecodeDataFromByteArray(byte[] DataArray) 
	{
		int tempDataPointer = 0;
		int tempRowCounter = 0;
				
		if (DataArray==null)
		{
			columnNumber = 0;
			rowNumber = 0;
			this.identification = "";
			identificationLength = 0;
			return 0;
		}

		if (DataArray.length<3)
		{
			columnNumber = 0;
			rowNumber = 0;
			this.identification = "";
			identificationLength = 0;
			return 0;
		}

		// Bounds sums below are done in long, so a pointer plus a large length cannot wrap past
		// int.
		long streamLength = DataArray.length;

		columnNumber = Converter.byteToInt(DataArray[tempDataPointer++]);

		identificationLength = Converter.byteArrToInteger(DataArray, tempDataPointer, 2);
		tempDataPointer = tempDataPointer+2;
		// Rejects the header when the identification and the type codes would run past the end of
		// the stream.
		if (identificationLength < 0 || (long) tempDataPointer + identificationLength + columnNumber > streamLength)
			return 0;
		this.identification = "";
		// Each byte is cast straight to char, which sign-extends, so only bytes 0 to 127 come back
		// as the same char the encoder wrote.
		for (int x=0;x<identificationLength;x++)
			this.identification += (char) DataArray[tempDataPointer++];

		// ResizeColumns below needs a non-null row array.
		if (this.data==null)
			this.data = new Object[1][];
		
		// Reshapes dataType and every existing row to the decoded column count; a matching length
		// keeps the old arrays and overwrites them.
		if (dataType == null || dataType.length != columnNumber)
			ResizeColumns(columnNumber);

		for (int x=0;x<columnNumber;x++)
		  dataType[x] = DataArray[tempDataPointer++];
			
		// Runs once per row until the stream is used up; existing row arrays are reused and new
		// ones are added one at a time.
		while (tempDataPointer<streamLength)
		{				
			if (tempRowCounter >= this.data.length)
				ResizeRows(tempRowCounter+1);
			int rowStartPointer = tempDataPointer;

			for (int x=0;x<columnNumber;x++)
			{	
				// Checks that the fixed part of the field, either the whole value or the length
				// prefix of a string or byte array, lies inside the stream before it is read.
				if ((long) tempDataPointer + fieldHeaderSize(dataType[x]) > streamLength)
					return 0;

				switch (dataType[x])
                {
                    // UINT8 comes back as Byte and INT8 as Short. The wider integer codes come
                    // back as whatever the matching Converter method returns.
                    case pSQL_DATA_TYPE_UINT8:
                        this.data[tempRowCounter][x] = DataArray[tempDataPointer++];
                        break;
                    case pSQL_DATA_TYPE_INT8:
                        this.data[tempRowCounter][x] = (short) Converter.byteToInt(DataArray[tempDataPointer++]);
                        break;
                    case pSQL_DATA_TYPE_UINT16:
                        this.data[tempRowCounter][x] = Converter.byteArrToShort(DataArray, tempDataPointer);
                        tempDataPointer = tempDataPointer + 2;
                        break;
                    case pSQL_DATA_TYPE_INT16:
                        this.data[tempRowCounter][x] = Converter.byteArrToShort(DataArray, tempDataPointer);
                        tempDataPointer = tempDataPointer + 2;
                        break;
                    case pSQL_DATA_TYPE_UINT32:
                        this.data[tempRowCounter][x] = Converter.byteArrToInteger(DataArray, tempDataPointer);
                        tempDataPointer = tempDataPointer + 4;
                        break;
                    case pSQL_DATA_TYPE_INT32:
                        this.data[tempRowCounter][x] = Converter.byteArrToInteger(DataArray, tempDataPointer);
                        tempDataPointer = tempDataPointer + 4;
                        break;
                    case pSQL_DATA_TYPE_UINT64:
                        this.data[tempRowCounter][x] = Converter.byteArrToLong(DataArray, tempDataPointer);
                        tempDataPointer = tempDataPointer + 8;
                        break;
                    case pSQL_DATA_TYPE_INT64:
                        this.data[tempRowCounter][x] = Converter.byteArrToLong(DataArray,tempDataPointer);
                        tempDataPointer =tempDataPointer+8;
                        break;
                    case pSQL_DATA_TYPE_FLOAT:
                        this.data[tempRowCounter][x] = Float.intBitsToFloat(Converter.byteArrToInteger(DataArray,tempDataPointer));
                        tempDataPointer = tempDataPointer + 4;
                        break;
                    case pSQL_DATA_TYPE_DOUBLE:
                        this.data[tempRowCounter][x] = Double.longBitsToDouble(Converter.byteArrToLong(DataArray,tempDataPointer));
                        tempDataPointer = tempDataPointer + 8;
                        break;
                    case pSQL_DATA_TYPE_STRING:
                        String tempString = "";
                        int tempStringLen =  Converter.byteArrToInteger(DataArray, tempDataPointer, 2);
                        tempDataPointer = tempDataPointer+2;
                        // A length past the remaining bytes ends decoding with 0 instead of
                        // reading beyond the array.
                        if (tempStringLen < 0 || (long) tempDataPointer + tempStringLen > streamLength)
                            return 0;
                        for (int y=0;y<tempStringLen;y++)
                            tempString = tempString+(char) DataArray[tempDataPointer++];

                        this.data[tempRowCounter][x] = tempString;
                        break;
                    case pSQL_DATA_TYPE_SHORT_BYTE_ARRAY:
                        int tempShortArrayLen =  Converter.byteArrToInteger(DataArray, tempDataPointer, 2);
                        tempDataPointer = tempDataPointer+2;
                        if (tempShortArrayLen < 0 || (long) tempDataPointer + tempShortArrayLen > streamLength)
                            return 0;
                        byte[] tempShortArray = new byte [tempShortArrayLen];

                        for (int y=0;y<tempShortArrayLen;y++)
                            tempShortArray[y] = DataArray[tempDataPointer++];

                        this.data[tempRowCounter][x] = tempShortArray;
                        break;
                    case pSQL_DATA_TYPE_LONG_BYTE_ARRAY:
                        // Uses a 4-byte length prefix to match the encoder's LONG_BYTE_ARRAY
                        // layout.
                        int tempLongArrayLen =  Converter.byteArrToInteger(DataArray, tempDataPointer, 4);
                        tempDataPointer = tempDataPointer+4;
                        if (tempLongArrayLen < 0 || (long) tempDataPointer + tempLongArrayLen > streamLength)
                            return 0;
                        byte[] tempLongArray = new byte [tempLongArrayLen];

                        for (int y=0;y<tempLongArrayLen;y++)
                            tempLongArray[y] = DataArray[tempDataPointer++];

                        this.data[tempRowCounter][x] = tempLongArray;
                        break;
                    // Unknown codes consume no bytes.
                    default:
                        break;
                }
			}
			// A row that reads no byte (no column, or only unknown types) would repeat for ever.
			if (tempDataPointer == rowStartPointer)
				return 0;

			tempRowCounter++;
		}

		rowNumber = tempRowCounter;

		// Trims data to exactly the rows decoded, which drops rows left over from an earlier,
		// longer table.
		ResizeRows(this.rowNumber);

		return 1;
	}

	/**
	 * Gives the number of bytes that must be present at the start of a field of the given type:
	 * the full width for fixed-size numbers, the length prefix for strings and byte arrays, and 0
	 * for unknown codes. It is used only for the bounds check before each field is read.
	 */
	private static int fieldHeaderSize(byte type)
	{
		switch (type)
		{
			case pSQL_DATA_TYPE_UINT8:
			case pSQL_DATA_TYPE_INT8:
				return 1;
			case pSQL_DATA_TYPE_UINT16:
			case pSQL_DATA_TYPE_INT16:
			case pSQL_DATA_TYPE_STRING:
			case pSQL_DATA_TYPE_SHORT_BYTE_ARRAY:
				return 2;
			case pSQL_DATA_TYPE_UINT32:
			case pSQL_DATA_TYPE_INT32:
			case pSQL_DATA_TYPE_FLOAT:
			case pSQL_DATA_TYPE_LONG_BYTE_ARRAY:
				return 4;
			case pSQL_DATA_TYPE_UINT64:
			case pSQL_DATA_TYPE_INT64:
			case pSQL_DATA_TYPE_DOUBLE:
				return 8;
			default:
				return 0;
		}
	}
}
