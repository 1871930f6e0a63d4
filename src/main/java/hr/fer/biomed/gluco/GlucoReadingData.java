/*
 * Mutable record of one meter reading; the byte constants code its test type, unit, reference
 * method and user mark. Each coded field defaults to 0, the unknown or none code, and the value
 * and sequence number stay at -1 until set.
 */
package hr.fer.biomed.gluco;

public class GlucoReadingData {
	public int sequenceNumber=-1;
	public byte universialTestID=TEST_ID_UNKNOWN;
	public float measurmentValue=-1;
	public byte decimalPoint=0;
	public byte unit = UNIT_UNKNOWN;
	public byte referencMethod=METHOD_UNKNOWN;
	public byte userMark=USER_MARK_NONE;
	public String resultStatusMarker;
	public String date;
	public String time;
	/**
	 * Null until an R frame with a non-empty date field sets it; date shifting and both exports
	 * dereference it.
	 */
	public SimpleDateTime dateTime;
	
	public static final byte TEST_ID_UNKNOWN=0;
	public static final byte TEST_ID_BLOOD=1;
	public static final byte TEST_ID_14DAY_AVARAGE=2;
	public static final byte TEST_ID_AVARAGE1_DEX=3;
	public static final byte TEST_ID_AVARAGE2_DEX=4;
	public static final byte TEST_ID_AVARAGE3_DEX=5;
	public static final byte TEST_ID_AVARAGE4_DEX=6;
	
	public static final byte UNIT_UNKNOWN=0;
	public static final byte UNIT_mg_dl=1;
	public static final byte UNIT_mmol_L=2;

	public static final byte METHOD_UNKNOWN=0;
	public static final byte METHOD_BLOOD_WHOLE=1;
	public static final byte METHOD_CAPILARY=2;
	public static final byte METHOD_PLASMA=3;
	
	public static final byte USER_MARK_NONE=0;
	public static final byte USER_MARK_BEFORE_MEAL=1;
	public static final byte USER_MARK_AFTRE_MEAL=2;
	public static final byte USER_MARK_LOGBOOK=3;
	
}
