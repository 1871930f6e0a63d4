/*
 * Round-trips pSQLStruturedDataClass through AddDataToByteArray and DecodeDataFromByteArray
 * without a server, checking the identification, row count, cell values and the results for
 * truncated or malformed bytes. It also checks that encoding only the asked row range checks only
 * those rows, and that PatientsObject caches only "Get Exercises" results.
 */
package hr.fer.biomed.flexyNET;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Job 7, the part without a server: requests through bytes and back, the exercise cache. */
public class pSQLStruturedDataClassTest
{
	@Test
	public void requestDecodesToTheSameIdentificationAndValues() throws Exception
	{
		pSQLStruturedDataClass request = DBRequestClass.AddPocetniUvjeti(7, "KBC Zagreb", 3, 2, 1, 0.5f, -1.25f, 9.81f, 30f,
				120f, 0.1f, 0.2f, 0.3f, 14.5f, 2f, 0.7f, -0.7f, 0.05f, 0.01f, 0.02f, 0.03f, "0-100");
		byte[] bytes = request.AddDataToByteArray(0, 0);

		pSQLStruturedDataClass decoded = new pSQLStruturedDataClass(1, 1, "", 0);
		assertEquals(1, decoded.DecodeDataFromByteArray(bytes));
		assertEquals("Add Pocetni Uvjeti", decoded.identification);
		assertEquals(1, decoded.rowNumber);
		assertArrayEquals(request.data[0], decoded.data[0]);
		// Dropping the last 3 bytes makes decoding return 0 instead of 1.
		assertEquals(0, decoded.DecodeDataFromByteArray(Arrays.copyOf(bytes, bytes.length - 3)));
	}

	@Test(timeout = 10000)
	public void decodeReadsInt8AsOneByteIntoAnEmptyObjectAndEndsOnRowsOfNoWidth()
	{
		pSQLStruturedDataClass decoded = new pSQLStruturedDataClass(0, 0, "", 0);
		// The int8 column is read as a single byte, and both cells come back as short, as the
		// expected array shows.
		byte[] bytes = { 2, 1, 0, 'x', pSQLStruturedDataClass.pSQL_DATA_TYPE_INT8, pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16, 5, 7, 1 };
		assertEquals(1, decoded.DecodeDataFromByteArray(bytes));
		assertEquals(1, decoded.rowNumber);
		assertArrayEquals(new Object[] { (short) 5, (short) 263 }, decoded.data[0]);

		// This input must end with 0 rather than hang; the test timeout catches a loop.
		assertEquals(0, decoded.DecodeDataFromByteArray(new byte[] { 0, 1, 0, 'x', 9, 9 }));
	}

	@Test
	public void onlyTheAskedRowsAreCheckedAndWritten() throws Exception
	{
		pSQLStruturedDataClass table = new pSQLStruturedDataClass("Get Patients", 2, 2, null);
		table.AddRowData(0, new Object[] { 1, null }, 2);
		table.AddRowData(1, new Object[] { 2, "Marko" }, 2);

		pSQLStruturedDataClass decoded = new pSQLStruturedDataClass(1, 1, "", 0);
		// Only row 1 is encoded, so row 0's null cell is neither checked nor written.
		decoded.DecodeDataFromByteArray(table.AddDataToByteArray(1, 1));
		assertEquals(1, decoded.rowNumber);
		assertArrayEquals(new Object[] { 2, "Marko" }, decoded.data[0]);
		try
		{
			// A range that includes row 0 must throw because of its null cell.
			table.AddDataToByteArray(0, 1);
			fail("a null cell in the range is sent");
		} catch (Exception e)
		{
			// row 0 holds a null
		}
	}

	@Test
	public void exerciseListIsCachedFromGetExercisesOnly() throws Exception
	{
		pSQLStruturedDataClass exercises = new pSQLStruturedDataClass("Get Exercises", 2, 2, null);
		exercises.AddRowData(0, new Object[] { 1, "Cucanj" }, 2);
		exercises.AddRowData(1, new Object[] { 2, "Sklek" }, 2);
		PatientsObject patients = new PatientsObject(5, 5);

		patients.UpdateChachedExerciseList(exercises);
		assertEquals(2, patients.cachedExerciseList.length);
		assertEquals("Sklek", patients.cachedExerciseList[1][1]);

		// A result with another identification leaves the cached list unchanged.
		patients.UpdateChachedExerciseList(DBRequestClass.GetPatients(7, "KBC Zagreb"));
		assertEquals("Sklek", patients.cachedExerciseList[1][1]);
	}
}
