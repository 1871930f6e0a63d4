/*
 * Exercises the glucose meter code in three ways. The first test writes a raw ASTM byte session
 * into a FIFO read by GlucoLinkHandler; its action callback hands each received text frame to
 * GlucoMeter.processTextFrame. The second test feeds record strings straight to the meter. The
 * third checks SimpleDateTime's day arithmetic. The session test also checks the handshake bytes
 * the handler sends, the formatted reading list, the upload rows, and how dates are shifted
 * relative to today.
 */
package hr.fer.biomed.gluco;

import static org.junit.Assert.*;

import hr.fer.biomed.flexyNET.FifoClass;
import hr.fer.biomed.flexyNET.pSQLStruturedDataClass;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Jobs 13 and 14: the ASTM link of the glucose meter and the readings it carries. */
public class GlucoTest
{
	static final char STX = 2, ETX = 3, EOT = 4, ENQ = 5, ACK = 6, NAK = 0x15;

	/** STX, frame number, text, ETX, two hex digits of the sum from frame number to ETX, CR, LF. */
	static String Frame(char number, String text, boolean goodChecksum)
	{
		// The frame number and ETX count toward the sum along with the text. For example, frame
		// '1' with empty text gives 49 + 3 = 52, written as "34".
		int sum = number + ETX;
		for (char c : text.toCharArray())
			sum += c;
		// Adding one makes the two hex digits disagree with the content, so the receiver must
		// reject this frame.
		if (!goodChecksum)
			sum++;
		// Masking with 0xff keeps only the low byte, so the format always yields exactly two hex
		// digits.
		return STX + "" + number + text + ETX + String.format("%02X", sum & 0xff) + "\r\n";
	}

	@Test
	public void astmSessionGivesFramesReadingsAndUpload() throws Exception
	{
		List<Short> sent = new ArrayList<Short>();
		BlockingQueue<Integer> actions = new LinkedBlockingQueue<Integer>();
		GlucoMeter meter = new GlucoMeter();
		// The callback is created before the handler exists, so it reaches the handler through
		// this one-element array to call GetText.
		GlucoLinkHandler[] handler = new GlucoLinkHandler[1];
		FifoClass rx = new FifoClass(4096);
		handler[0] = new GlucoLinkHandler(data -> sent.add(data), status -> {
			if (status == GlucoLinkHandler.LinkAction_ReceivedTextFrame)
				meter.processTextFrame(handler[0].GetText());
			actions.add(status);
		}, rx);

		String reading2 = "R|2|^^^Glucose|5.5|mmol/L^P|||||||201312011230|";
		String session = EOT + "" + ENQ
				+ Frame('1', "H|\\^&|||Meter^01|", true)
				+ Frame('2', "R|1|^^^Glucose|110|mg/dL^B|||||||201311301800|", true)
				+ Frame('3', reading2, false) + Frame('3', reading2, true)
				+ Frame('4', "R|3|^^^GlucoseA|6.1|mmol/L^C|||||||201312011300|", true)
				+ EOT;
		for (char c : session.toCharArray())
			rx.WriteToFIFO((byte) c);

		List<Integer> got = new ArrayList<Integer>();
		// Each poll waits up to ten seconds; a missing action comes back as null and fails the
		// comparison below.
		for (int x = 0; x < 6; x++)
			got.add(actions.poll(10, TimeUnit.SECONDS));
		int frame = GlucoLinkHandler.LinkAction_ReceivedTextFrame, eot = GlucoLinkHandler.LinkAction_EOT;
		assertEquals(Arrays.asList(eot, frame, frame, frame, frame, eot), got);
		assertEquals(Arrays.asList((short) ACK, (short) NAK), sent);

		// Only the first two readings are listed; the GlucoseA record in frame 4 is expected in
		// neither the list nor the upload.
		assertEquals(Arrays.asList(String.format("%2.2f", 110f) + "mg/dL  18:00 2013-11-30",
				String.format("%2.2f", 5.5f) + " mmol/L  12:30 2013-12-01"), meter.GetList());

		pSQLStruturedDataClass upload = meter.GetUploadpSQL(42);
		assertEquals(2, upload.data.length);
		// Row 1 carries the id passed in (42), "plasma" for the P flag, and 201312011230 rewritten
		// as "2013-12-01 12:30:00".
		assertArrayEquals(new Object[] { 42, "BloodGlucose", "5.5", "mmol/L", "plasma", "2013-12-01 12:30:00" }, upload.data[1]);

		// The latest reading (2013-12-01) is expected to move to today, and the other reading
		// keeps its one-day gap, landing on yesterday.
		meter.ShiftDateToYestrday();
		LocalDate today = LocalDate.now();
		assertEquals(String.format("%2.2f", 110f) + "mg/dL  18:00 " + today.minusDays(1), meter.GetList().get(0));
		assertEquals(String.format("%2.2f", 5.5f) + " mmol/L  12:30 " + today, meter.GetList().get(1));
	}

	@Test
	public void readingsPast200AreKeptAndOneWithoutDateTakesNoEarlierDate()
	{
		GlucoMeter meter = new GlucoMeter();
		meter.processTextFrame("H|\\^&|||Meter^01|");
		for (int x = 1; x <= 201; x++)
			meter.processTextFrame("R|" + x + "|^^^Glucose|5.5|mmol/L^P|||||||201312011230|");
		assertEquals(201, meter.GetList().size());

		// After a new header, a record with an empty time field is expected to leave the list
		// empty: the 201 earlier readings are gone, and the dateless one is not added.
		meter.processTextFrame("H|\\^&|||Meter^01|");
		meter.processTextFrame("R|1|^^^Glucose|6.0|mmol/L^P||||||||");
		assertTrue(meter.GetList().isEmpty());
	}

	static String Date(SimpleDateTime date)
	{
		// GetString gives "yyyy-MM-dd HH:mm:ss", as the year-end check below shows, so the first
		// ten characters are the date.
		return date.GetString().substring(0, 10);
	}

	@Test
	public void dateArithmeticAcrossMonthEndLeapDayAndYearEnd()
	{
		SimpleDateTime date = new SimpleDateTime(2012, 1, 31);
		// In leap year 2012, January 31 plus 29 days is February 29.
		date.IncrementDate(29);
		assertEquals("2012-02-29", Date(date));
		date.IncrementDate(1);
		assertEquals("2012-03-01", Date(date));
		date.IncrementDate(-1);
		assertEquals("2012-02-29", Date(date));

		SimpleDateTime common = new SimpleDateTime(2013, 3, 1);
		common.IncrementDate(-1);
		assertEquals("2013-02-28", Date(common));

		SimpleDateTime yearEnd = new SimpleDateTime("201312311015");
		yearEnd.IncrementDate(1);
		assertEquals("2014-01-01 10:15:00", yearEnd.GetString());
		yearEnd.IncrementDate(-1);
		assertEquals("2013-12-31", Date(yearEnd));
		// From 2013-12-30 to 2014-01-02 is three days across the year end: 31, 1 and 2.
		assertEquals(3, new SimpleDateTime(2014, 1, 2).GetDaysDifference(new SimpleDateTime(2013, 12, 30)));
	}
}
