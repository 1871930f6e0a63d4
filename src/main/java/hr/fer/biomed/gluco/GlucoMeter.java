/*
 * Turns a meter's text transfer into reading records and exports the blood-glucose ones.
 * processTextFrame takes one frame at a time. An H frame resets the count and reads the access
 * field. Each R frame is split into the next slot of record by the cursor readers GetInt and
 * GetString, with GetParameter splitting '^' parts. All of them share frameData, currentLen and
 * currentPos, so calls must not overlap. ShiftDateToYestrday, GetUploadpSQL and GetList read only
 * the first currentReccord slots and skip any reading whose test ID is not blood.
 */
package hr.fer.biomed.gluco;

import hr.fer.biomed.flexyNET.pSQLStruturedDataClass;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses text frames from a glucose meter into a pool of reading slots, 200 at first and 200 more
 * when it is full, then exports only the glucose readings.
 */
public class GlucoMeter {
	
	
	String meterCode;
	String softwareVersion;
	String eepromVersion;
	String serialNumber;
	String accessPassword;
	/**
	 * Slots are preallocated and reused: an H frame only resets the count, so old values stay in a
	 * slot until an R frame overwrites them.
	 */
	GlucoReadingData[] record=new GlucoReadingData[200];
	/**
	 * Also the index of the slot that the next R frame writes.
	 */
	int currentReccord; //Stores number of OK recods in recod.
	/**
	 * Ends each field in GetInt and GetString; GetParameter splits on a literal '^', the same char
	 * as componentDelimiter.
	 */
	static char fieldDelimiter='|';
	static char repeatDelimiter='\\';
	static char componentDelimiter='^';
	static char escapeDelimiter='&';
	
	/**
	 * Cursor state over the current frame: currentLen bounds the reads and currentPos advances as
	 * each field is consumed.
	 */
	char[] frameData;
	int currentLen;
	int currentPos;
	
	void ResetTempPos(){
		currentPos=0;
	}
	
	void IncrementTempPos(int increment){
		currentPos+=increment;
	}
	
	
	/**
	 * Fills every slot so that R-frame parsing can write fields without null checks.
	 */
	public GlucoMeter(){
		for(int i=0;i<record.length;i++){
			record[i]=new GlucoReadingData();
		}
	}
	
	int GetSize(){
		return(currentReccord);
	}
	
	
	public void processTextFrame(String frame){
		if(frame==null){
			return;
		}
		if(frame.length()==0){
			return;
		}
		currentLen=frame.length();
		frameData=frame.toCharArray();
		// H frame: restarts the reading count and skips the first six characters before reading
		// the one field kept.
		if(frameData[0]=='H'){
			currentReccord=0;
			ResetTempPos();
			IncrementTempPos(6);
			accessPassword = GetString();
		}
		if(frameData[0]=='R'){
			// A full pool grows by 200, e.g. from 200 to 400 slots, and only the new slots
			// 200..399 get fresh objects; earlier readings are kept.
			if(currentReccord>=record.length){
				record=Arrays.copyOf(record, record.length+200);
				for(int i=currentReccord;i<record.length;i++)
					record[i]=new GlucoReadingData();
			}
			ResetTempPos();
			// Skips the first two characters, so parsing starts at the sequence number field.
			IncrementTempPos(2);
			System.out.println("-------------------------------------");
			record[currentReccord].sequenceNumber=GetInt();
			System.out.println("sequenceNumber: "+Integer.toString(record[currentReccord].sequenceNumber));
			String tempString = GetString();
			record[currentReccord].universialTestID=GlucoReadingData.TEST_ID_UNKNOWN;
			// contentEquals matches the whole field, so "^^^Glucose" and "^^^GlucoseA" never both
			// match; any other text leaves the test ID unknown.
			if(tempString.contentEquals("^^^Glucose")){
				record[currentReccord].universialTestID=GlucoReadingData.TEST_ID_BLOOD;
			}
			if(tempString.contentEquals("^^^GlucoseA")){
				record[currentReccord].universialTestID=GlucoReadingData.TEST_ID_14DAY_AVARAGE;
			}
			// parseFloat throws NumberFormatException on an empty or non-numeric value field,
			// which ends the frame before the count moves.
			record[currentReccord].measurmentValue=Float.parseFloat(GetString());
			System.out.println("measurmentValue: "+Float.toString(record[currentReccord].measurmentValue));
			tempString = GetString();
			// The units field carries unit and method as '^' parts, e.g. "mmol/L^P" gives mmol/L
			// and plasma.
			String tempParemeter=GetParameter(tempString,0);
			record[currentReccord].unit=GlucoReadingData.UNIT_UNKNOWN;
			if(tempParemeter.contentEquals("mmol/L")){
				record[currentReccord].unit=GlucoReadingData.UNIT_mmol_L;
			}
			if(tempParemeter.contentEquals("mg/dL")){
				record[currentReccord].unit=GlucoReadingData.UNIT_mg_dl;
			}
			tempParemeter=GetParameter(tempString,1);
			record[currentReccord].referencMethod=GlucoReadingData.METHOD_UNKNOWN;
			if(tempParemeter.contentEquals("B")){
				record[currentReccord].referencMethod=GlucoReadingData.METHOD_BLOOD_WHOLE;
			}
			if(tempParemeter.contentEquals("C")){
				record[currentReccord].referencMethod=GlucoReadingData.METHOD_CAPILARY;
			}
			if(tempParemeter.contentEquals("P")){
				record[currentReccord].referencMethod=GlucoReadingData.METHOD_PLASMA;
			}
			// Seven field reads; only the seventh, the date field, is kept.
			tempString = GetString();
			tempString = GetString();
			tempString = GetString();
			tempString = GetString();
			tempString = GetString();
			tempString = GetString();
			tempString = GetString();
			// A reading with an empty date field is not counted, so its slot, with an earlier
			// session's dateTime, is not exported and is reused by the next R frame.
			if(tempString!=""){
				record[currentReccord].dateTime=new SimpleDateTime(tempString);
				System.out.println("dateTime: "+tempString);
				currentReccord++;
			}
			// Reads one more field and discards it.
			tempString = GetString();
		}
	}
	
	/**
	 * Accumulates decimal digits up to the next field delimiter, which it consumes, or up to '\r',
	 * which it leaves; "12|" gives 12, and since '.' is skipped, "1.5" gives 15.
	 */
	int GetInt(){
		int data=0;
		while(currentPos<currentLen){
			char tempData=frameData[currentPos];
			if(tempData=='\r'){
				return data;
			}
			if(tempData==fieldDelimiter){
				currentPos++;
				return data;
			}
			if(tempData!='.'){
				data*=10;
				data+=ASCIIToInt(tempData);
			}
			currentPos++;
		}
		return data;
	}
	
	/**
	 * Returns the characters up to the next '|', which is consumed, or '\r', which is not; because
	 * a '\r' stays under the cursor, every later call in the same frame returns "", as does a call
	 * at frame end.
	 */
	String GetString(){
		String data="";
		while(currentPos<currentLen){
			char tempData=frameData[currentPos];
			if(tempData=='\r'){
				return data;
			}
			if(tempData==fieldDelimiter){
				currentPos++;
				return data;
			}
			data+=tempData;
			currentPos++;
		}
		return data;
	}
	
	/**
	 * Returns the 0-based '^'-separated part: for "mg/dL^C", part 0 is "mg/dL" and part 1 is "C";
	 * for "^^^Glucose", part 3 is "Glucose". A part number past the last part, or null input,
	 * yields "".
	 */
	String GetParameter(String data ,int parameterNumber){
		String retData="";
		if(data==null){
			return("");
		}
		if(data==""){
			return(data);
		}
		int curParNum=0;
		for(int i=0;i<data.length();i++){
			char tempChar = data.charAt(i);
			if(tempChar=='^'){
				if(curParNum==parameterNumber){
					return (retData);
				}
				retData="";
				curParNum++;
			}else{
				retData+=tempChar;
			}
		}
		if(curParNum==parameterNumber){
		 return (retData);	
		}
		return (""); //Return empty, default
	}
	

	
	
	
	/**
	 * Digits map to 0..9 and upper-case 'A' upward to 10 and up; GetInt still scales by 10 per
	 * digit.
	 */
	int ASCIIToInt(char data){
		if(data>'9'){
			//upper case hex digit
			return (data-'A'+10);
		}else{
			return (data-'0');
		}
	}
	
	/**
	 * Shifts every test ID 1 reading by one day count so the latest lands on today's date.
	 * Each such record needs a non-null dateTime.
	 */
	public void ShiftDateToYestrday(){
		// The search starts at this floor, so only blood readings dated after it can become the
		// maximum; with none, the floor itself is compared with today.
		int MaxYear=1950;
		int MaxMonth=1;
		int MaxDay=1;
		SimpleDateTime maxRecDateTime = new SimpleDateTime(MaxYear,MaxMonth,MaxDay);
		SimpleDateTime nowDateTime = new SimpleDateTime();
		for(int i=0; i<currentReccord ; i++){
			if(record[i].universialTestID==GlucoReadingData.TEST_ID_BLOOD){
				SimpleDateTime recordDateTime=record[i].dateTime;
				if(recordDateTime.IsGreaterThan(maxRecDateTime)){
					// Fields are copied instead of the reference, so when GetDaysDifference later
					// moves maxRecDateTime, every record stays unchanged.
					maxRecDateTime.Year=recordDateTime.Year;
					maxRecDateTime.Month=recordDateTime.Month;
					maxRecDateTime.Day=recordDateTime.Day;
				}
			}
		}
		System.out.println("Most recent record: "+Integer.toString(maxRecDateTime.Year)+"-"+Integer.toString(maxRecDateTime.Month)+"-"+Integer.toString(maxRecDateTime.Day));
		System.out.println("Today             : "+Integer.toString(nowDateTime.Year)+"-"+Integer.toString(nowDateTime.Month)+"-"+Integer.toString(nowDateTime.Day));
		// Positive when today is after the latest reading; e.g. a latest reading three days ago
		// gives 3, which moves every blood reading forward three days while keeping its time of
		// day.
		int dayDifference=nowDateTime.GetDaysDifference(maxRecDateTime);
		System.out.println("Difference in Days: "+Integer.toString(dayDifference));
		
		for(int i=0; i<currentReccord ; i++){
			if(record[i].universialTestID==GlucoReadingData.TEST_ID_BLOOD){
				record[i].dateTime.IncrementDate(dayDifference);
			}
		}
		
	}
	
	
	/**
	 * One row per blood reading with six columns: patient ID, "BloodGlucose", the value via
	 * Float.toString, unit text, method text and the "YYYY-MM-DD HH:mm:ss" time.
	 */
	public pSQLStruturedDataClass GetUploadpSQL(int PatientID){
		pSQLStruturedDataClass Request = new pSQLStruturedDataClass(1 , 1,"Add Patient Observation", "Add Patient Observation".length());
		Object[] tempData = new Object[6];
		int currentRow=0;
		for (int i=0;i<currentReccord;i++){
			if(record[i].universialTestID==GlucoReadingData.TEST_ID_BLOOD){
				tempData[0]=PatientID;
				tempData[1]="BloodGlucose";
				tempData[2]=Float.toString(record[i].measurmentValue);
				switch(record[i].unit){
				//TODO: We should use here string definations
					case GlucoReadingData.UNIT_mg_dl:
						tempData[3]="mg/dL";
						break;
					case GlucoReadingData.UNIT_mmol_L:
						tempData[3]="mmol/L";
						break;
					default:
						tempData[3]="Unknown";
						break;					
				}
				switch(record[i].referencMethod){
					case GlucoReadingData.METHOD_BLOOD_WHOLE:
						tempData[4]="whole blood";
						break;
					case GlucoReadingData.METHOD_CAPILARY:
						tempData[4]="capilary";
						break;
					case GlucoReadingData.METHOD_PLASMA:
						tempData[4]="plasma";
						break;
					default:
						tempData[4]="Unknown";
				}
				tempData[5]=record[i].dateTime.GetString();
				// currentRow counts only exported rows, so row numbers run 0, 1, 2 with no gaps
				// for skipped readings.
				Request.AddRowData(currentRow++, tempData, 6);
			}
			
		}
		return(Request);
	}
	
	/**
	 * Builds one display line per blood reading, in record order.
	 */
	public ArrayList<String> GetList(){
		ArrayList<String> lista= new ArrayList<String>();
		int currentRow=0;
		for (int i=0;i<currentReccord;i++){
			if(record[i].universialTestID==GlucoReadingData.TEST_ID_BLOOD){
				// Two decimals in the default locale, e.g. 5.4 becomes "5.40", giving a line like
				// "5.40 mmol/L  HH:mm YYYY-MM-DD"; mg/dL is appended with no space.
				String tempString=String.format("%2.2f", record[i].measurmentValue);
				switch(record[i].unit){
				//TODO: We should use here string definations
					case GlucoReadingData.UNIT_mg_dl:
						tempString+="mg/dL";
						break;
					case GlucoReadingData.UNIT_mmol_L:
						tempString+=" mmol/L";
						break;
					default:
						tempString+="Unknown";
						break;					
				}
				tempString+="  "+record[i].dateTime.GetString_W_O_Sec();
				lista.add(tempString);
			}
		}
		
		return(lista);
	}
	
	
	
}
