/*
 * Keeps preallocated tables of patient rows and cached exercise rows, and swaps in exercise rows
 * from a structured query response only when it is tagged "Get Exercises".
 */
package hr.fer.biomed.flexyNET;

public class PatientsObject {

	public Object patientsCollection[][]; // 0:address, 1:port, 2:pacient ID, 3:Patients Human readable Name, 4:...,
											// 5:...
	public Object cachedExerciseList[][]; // 0:exerciseNumber 1:exerciseName

	public PatientsObject(int maxPatientNumber, int maxExerciseList) {
		patientsCollection = new Object[maxPatientNumber][];
		for (int i = 0; i < maxPatientNumber; i++) {
			patientsCollection[i] = new Object[100];
		}
		cachedExerciseList = new Object[maxExerciseList][];
		for (int i = 0; i < maxExerciseList; i++) {
			cachedExerciseList[i] = new Object[2]; // 0:ID, 1:Exercise name
		}
	}

	public void UpdateChachedExerciseList(pSQLStruturedDataClass pSQL_response) {
		if (!"Get Exercises".equals(pSQL_response.identification)) {
			return;
		}

		// The table is resized to the response's row count, ignoring maxExerciseList, and each row
		// is the response's own array, so later changes to it show here.
		cachedExerciseList = new Object[pSQL_response.rowNumber][];
		for (int x = 0; x < pSQL_response.rowNumber; x++) {
			cachedExerciseList[x] = pSQL_response.data[x];
		}

	}

}
