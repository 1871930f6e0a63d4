/*
 * Static factory methods that each build one request and share no state, so they can be called in
 * any order. Each method constructs a new pSQLStruturedDataClass from the column count, the value
 * 1, the request name and the name's length. It then fills a dataType array with one code per
 * column and an Object array with the values in the same index order. That array goes in as row 0
 * through AddRowData, and the method returns the request. Several requests have identical column
 * layouts and differ only in their name string. None of the methods reads the TYPE_OF_RECORD
 * fields.
 */
package hr.fer.biomed.flexyNET;

/**
 * Builds structured database requests. Each request carries one row of
 * column values together with a per-column type code in dataType.
 */

public class DBRequestClass {
    
    /**
     * Record type codes 0 to 6. They are public static but not final, so any code can reassign
     * them, and they are not compile-time constants, so they cannot be used as switch case labels.
     */
    static public int TYPE_OF_RECORD_HEART_RATE = 0;
    static public int TYPE_OF_RECORD_TEMP = 1;
    static public int TYPE_OF_RECORD_TLAK = 2;
    static public int TYPE_OF_RECORD_BREATH_RATE = 3;
    static public int TYPE_OF_RECORD_BREATH_DESC = 4;
    static public int TYPE_OF_RECORD_INSULINE = 5;
    static public int TYPE_OF_RECORD_GLUCOSE = 6;
        
    /**
     * Builds a 22-column row in exactly the order of the parameters: the operator id, the
     * institution, three ints, sixteen floats and a closing String. dataType[i] describes
     * objectData[i], so reordering parameters or columns means changing both arrays together.
     */
    static public pSQLStruturedDataClass AddPocetniUvjeti(
       int operatorUserID,String institutionID,int IDvjezbe,int IDpozicija
       ,int dominanataOS,float akcX,float akcY,float akcZ,float timeOutSerije
       ,float maxVrijemeSerija,float magX,float magY,float magZ
       ,float energija,float minVrijemeSerija,float derivacijaPlus
       ,float derivacijaMinus,float threshold, float tolerancijaAkc
       ,float tolerancijaZir,float tolerancijaMag, String granicneVrijednosti )
    {
         // In every builder here, four values are the same number: the first argument, the
         // dataType length, the objectData length and the count passed to AddRowData. Adding a
         // column means changing all four. The name length comes from String.length(), which
         // counts chars and equals the byte count for plain ASCII names like these.
         pSQLStruturedDataClass work_pSQL = 
                 new pSQLStruturedDataClass(22,1,"Add Pocetni Uvjeti",("Add Pocetni Uvjeti").length());
         // Type codes as used throughout this class: STRING goes with String values, FLOAT with
         // float, INT16 and INT32 with int, and SHORT_BYTE_ARRAY with byte[].
         work_pSQL.dataType = new byte[22];
         work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
         work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
         // IDvjezbe is the only INT16 column among the ints; IDpozicija and dominanataOS at
         // indices 3 and 4 use INT32.
         work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16;
         work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
         work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
         // Indices 5 through 20 hold the sixteen float parameters, akcX through tolerancijaMag,
         // all coded FLOAT. Index 21 is the String granicneVrijednosti.
         work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[6] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[7] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[8] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[9] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[10] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[11] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[12] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[13] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[14] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[15] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[16] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[17] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[18] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[19] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[20] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT;
         work_pSQL.dataType[21] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
   
         // Storing primitives here autoboxes them, ints to Integer and floats to Float, so the row
         // holds Integer, Float and String objects.
         Object[] objectData = new Object[22];            

         objectData[0] = operatorUserID;
         objectData[1]= institutionID;
         objectData[2]= IDvjezbe;
         objectData[3]= IDpozicija;
         objectData[4]= dominanataOS;
         objectData[5]=akcX;
         objectData[6]=akcY;
         objectData[7]=akcZ;
         objectData[8]=timeOutSerije;
         objectData[9]=maxVrijemeSerija; 
         objectData[10]=magX;
         objectData[11]=magY;
         objectData[12]=magZ;
         objectData[13]=energija; 
         objectData[14]=minVrijemeSerija;
         objectData[15]=derivacijaPlus;
         objectData[16]=derivacijaMinus;
         objectData[17]=threshold; 
         objectData[18]=tolerancijaAkc;
         objectData[19]=tolerancijaZir;
         objectData[20]=tolerancijaMag;
         objectData[21]=granicneVrijednosti;

         // Row index 0 is the only row added; the last argument is the column count, 22 here.
         work_pSQL.AddRowData(0,objectData,22); 
         return work_pSQL;
    } 
    
      /**
       * Sends the filter setting as one INT32 column after the operator and institution columns.
       * Its counterpart GetParametriFiltracije sends only those two key columns.
       */
      static public pSQLStruturedDataClass AddParametriFiltracije(
       int operatorUserID,String institutionID,
       int parametriFiltracije
       
       ){
       pSQLStruturedDataClass work_pSQL = 
                 new pSQLStruturedDataClass(3,1,"Add Parametri Filtracije",("Add Parametri Filtracije").length());
         work_pSQL.dataType = new byte[3];
         work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
         work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
         work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
         Object[] objectData = new Object[3];            

         objectData[0] = operatorUserID;
         objectData[1]= institutionID;
         objectData[2]= parametriFiltracije;
         
         work_pSQL.AddRowData(0,objectData,3); 
         return work_pSQL;
    } 
      
       /**
        * IDvjezbe uses INT16 while the operator id uses INT32, the same split as in AddPocetniUvjeti.
        */
       static public pSQLStruturedDataClass GetPocetniUvjeti(
       int operatorUserID,String institutionID,int IDvjezbe
       ){
       pSQLStruturedDataClass work_pSQL = 
                 new pSQLStruturedDataClass(3,1,"Get Pocetni Uvjeti",("Get Pocetni Uvjeti").length());
         // Keys the lookup with the first three columns of AddPocetniUvjeti, using the same codes:
         // INT32 operator, STRING institution and INT16 exercise id.
         work_pSQL.dataType = new byte[3];
         work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
         work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
         work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16;
         
         Object[] objectData = new Object[3];
        
         objectData[0] = operatorUserID;
         objectData[1]= institutionID;
         objectData[2]= IDvjezbe;
         
         work_pSQL.AddRowData(0,objectData,3);
         return work_pSQL;
    }
       
    /**
     * Same two-column layout as GetPatients, GetPatientsWithExercise and
     * GetExercisesFromMainTable: the operator id as INT32, then the institution as STRING. Only
     * the name string differs.
     */
    static public pSQLStruturedDataClass GetParametriFiltracije(
       int operatorUserID,String institutionID
       ){
       pSQLStruturedDataClass work_pSQL = 
                 new pSQLStruturedDataClass(2,1,"Get Parametri Filtracije",("Get Parametri Filtracije").length());
         work_pSQL.dataType = new byte[2];
         work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
         work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
         Object[] objectData = new Object[2];
        
         objectData[0] = operatorUserID;
         objectData[1]= institutionID;
         work_pSQL.AddRowData(0,objectData,2);
         return work_pSQL;
    }
    
         
    /**
     * Ten columns. Height and weight go as int with INT16; every other field, including birthDate
     * and OIB, goes as a String.
     */
    static public pSQLStruturedDataClass AddPatient(int operatorUserID,String institutionID, 
             String personName,
             String personSurname,
             int height,
             int weight,
             String birthDate,
             String address,
             String gender,
             String OIB)
    {
            pSQLStruturedDataClass work_pSQL = 
              new pSQLStruturedDataClass(10,1,"Add Patient",("Add Patient").length());

            work_pSQL.dataType = new byte[10];
            work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
            work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16;
            work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16;
            work_pSQL.dataType[6] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            work_pSQL.dataType[7] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            work_pSQL.dataType[8] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            work_pSQL.dataType[9] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
   
            Object[] objectData = new Object[10];            
         
            // Column order follows the parameter order. birthDate, address, gender and OIB are
            // passed through as given, with no format or null check here.
            objectData[0] = operatorUserID;
            objectData[1]= institutionID;
            objectData[2]= personName;
            objectData[3]= personSurname;
            objectData[4]= height;
            objectData[5]=weight;
            objectData[6]=birthDate;
            objectData[7]=address;
            objectData[8]= gender;
            objectData[9]=OIB;
            
            work_pSQL.AddRowData(0,objectData,10); 
            return work_pSQL;
    }
       
    /**
     * Unlike the two-column Get requests, the person id comes first, ahead of the operator id, and
     * both are INT32. GetPatientExercises and DelExerciseFromMainTable use this same three-column
     * layout.
     */
    static public pSQLStruturedDataClass GetPatirntInfo(int personID,int operatorUserID,String institutionID)
    { 
        pSQLStruturedDataClass work_pSQL = 
                new pSQLStruturedDataClass(3,1,"Get Patient Info",("Get Patient Info").length());
        
        work_pSQL.dataType = new byte[3];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;

        Object[] objectData = new Object[3];

        objectData[0] = personID;
        objectData[1] = operatorUserID;
        objectData[2] = institutionID;

        work_pSQL.AddRowData(0,objectData,3);
        return work_pSQL;
    }
       
    /**
     * Keyed by exercise id and institution only, with no operator column. The id uses INT16
     * rather than INT32.
     */
    static public pSQLStruturedDataClass GetEx(int exericesID, String institutionID)
    {
            pSQLStruturedDataClass work_pSQL = new pSQLStruturedDataClass(2,1,"Get Ex.",("Get Ex.").length());
            work_pSQL.dataType = new byte[2];
            work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16;
            work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            Object[] objectData = new Object[2];
            objectData[0] = exericesID;
            objectData[1]= institutionID;     
        
            work_pSQL.AddRowData(0,objectData,2);
            return work_pSQL;
    }      
      
    /**
     * Differs from GetPatientsWithExercise only in the name string.
     */
    static public pSQLStruturedDataClass  GetPatients(int operatorUserID,String institutionID)
    {
        pSQLStruturedDataClass work_pSQL = 
                    new pSQLStruturedDataClass(2,1,"Get Patients",("Get Patients").length());

        work_pSQL.dataType = new byte[2];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
         
        Object[] objectData = new Object[2];       
        objectData[0] = operatorUserID;
        objectData[1]= institutionID;
        
        work_pSQL.AddRowData(0,objectData,2);
        return work_pSQL;
    }
      
    static public pSQLStruturedDataClass  GetPatientsWithExercise(int operatorUserID,String institutionID)
    {
        pSQLStruturedDataClass work_pSQL =  
           new pSQLStruturedDataClass(2,1,"Get Ex. Patients",("Get Ex. Patients").length());
        
        work_pSQL.dataType = new byte[2];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;

        Object[] objectData = new Object[2];
 
        objectData[0] = operatorUserID;
        objectData[1] = institutionID;
        
        work_pSQL.AddRowData(0,objectData,2);
        return work_pSQL;
    }
       
    /**
     * Same layout as GetPatirntInfo, with patientID in column 0.
     */
    static public pSQLStruturedDataClass  GetPatientExercises(int patientID,int operatorUserID,
                        String institutionID){
    
       pSQLStruturedDataClass work_pSQL = 
                    new pSQLStruturedDataClass(3,1,"Get Patient Ex.",("Get Patient Ex.").length());

       work_pSQL.dataType = new byte[3];
       work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
       work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
       work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
       Object[] objectData = new Object[3];
       objectData[0] = patientID;
       objectData[1]=operatorUserID;
       objectData[2]= institutionID;
       work_pSQL.AddRowData(0,objectData,3);
       return work_pSQL;
    } 
       
    /**
     * Builds a nine-column row: the patient, operator and institution keys, then day, hour and
     * minute, the exercise id, the record bytes and an order number. DelPatientsExercise repeats
     * the key, time and exercise-id columns without the record.
     */
    static public pSQLStruturedDataClass  AddPatientsExercise(
       int patientID,int operatorUserID,String institutionID,int Day,int Hour,int Minute,
       int IdOfExercise,byte[] ExerciseRecord, byte ExerciseOrderNumber)          
    {          
             pSQLStruturedDataClass work_pSQL = 
                new pSQLStruturedDataClass(9,1,"Add Patient Ex.",("Add Patient Ex.").length());

            work_pSQL.dataType = new byte[9];

            work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
            work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
            work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
            work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //Day
            work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //Hour
            work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //Miuntes
            work_pSQL.dataType[6] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //ID Exercise	 
            work_pSQL.dataType[7] = pSQLStruturedDataClass.pSQL_DATA_TYPE_SHORT_BYTE_ARRAY; //Exercise Record	  
            Object[] objectData = new Object[9];

            objectData[0] = patientID;
            objectData[1] = operatorUserID;
            objectData[2] =institutionID;
            objectData[3] = Day; //day of week
            objectData[4] = Hour; //hour	     
            objectData[5] = Minute; //minutes
            objectData[6] = IdOfExercise; //ID of exercise
            // Stores the caller's array itself, so no copy is made at this step.
            objectData[7] = ExerciseRecord; //Exercise record	         
            // ExerciseOrderNumber is a byte parameter here and is boxed as Byte, whereas
            // DelPatientsExercise takes it as an int.
            objectData[8] = ExerciseOrderNumber; //Exercise order number   

            work_pSQL.AddRowData(0,objectData,9);  
            
            return work_pSQL;      
     }
       
         
    /**
     * Uses the same key fields as AddPatientsExercise but without the record. ExerciseOrderNumber
     * is an int here and is sent as an Integer with INT16.
     */
    static public pSQLStruturedDataClass DelPatientsExercise(
          int patientID,int operatorUserID,String institutionID,int Day,int Hour,int Minute,
          int IdOfExercise, int ExerciseOrderNumber )          
    {          
        pSQLStruturedDataClass work_pSQL = 
                    new pSQLStruturedDataClass(8,1,"Del Patient Ex.",("Del Patient Ex.").length());
        work_pSQL.dataType = new byte[8];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //Day
        work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //Hour
        work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //Miuntes
        work_pSQL.dataType[6] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //ID Exercise	 
        work_pSQL.dataType[7] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; // Exercise Order Number
        Object[] objectData = new Object[8];

        objectData[0] = patientID;
        objectData[1] = operatorUserID;
        objectData[2] =institutionID;
        objectData[3] = Day; //day of week
        objectData[4] = Hour; //hour	     
        objectData[5] = Minute; //minutes
        objectData[6] = IdOfExercise; //ID of exercise      
        objectData[7] = ExerciseOrderNumber; //Exercise order number   

        work_pSQL.AddRowData(0,objectData,8);  

        return work_pSQL;      
     }
       
    /**
     * Four String columns carry the institution, full name, code name and description. Difficulty
     * and type are byte parameters boxed as Byte in the last two slots.
     */
    static public pSQLStruturedDataClass AddExerciseToMainTable(
        int patientID,int operatorUserID,String institutionID,String FullName,String CodeName,
        String ExerciseDescription, byte ExerciseDificulty,byte ExerciseType)          
    {          
        pSQLStruturedDataClass work_pSQL = new pSQLStruturedDataClass(8,1,"Add Ex.",("Add Ex.").length());
        work_pSQL.dataType = new byte[8];
        
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        Object[] objectData = new Object[8];

        objectData[0] = patientID;
        objectData[1] = operatorUserID;
        objectData[2] =institutionID;
        objectData[3] = FullName; //full name
        objectData[4] = CodeName; //code name     
        objectData[5] = ExerciseDescription;
        objectData[6] = ExerciseDificulty; //Dificulty
        objectData[7] = ExerciseType; //type of exercise    

        work_pSQL.AddRowData(0,objectData,8);
        return work_pSQL;      
    }
       
    /**
     * Takes the same three key columns as GetPatirntInfo, with patientID as INT32 in column 0.
     */
    static public pSQLStruturedDataClass   DelExerciseFromMainTable(
           int patientID,int operatorUserID,String institutionID)          
        {          
               pSQLStruturedDataClass work_pSQL = new pSQLStruturedDataClass(3,1,"Del Ex.",("Del Ex.").length());
               work_pSQL.dataType = new byte[3];
               work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
               work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
               work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
               Object[] objectData = new Object[3];

               objectData[0] = patientID;
               objectData[1] = operatorUserID;
               objectData[2] =institutionID;
               work_pSQL.AddRowData(0,objectData,3);  
               return work_pSQL;      
    }
       
    /**
     * Sends only the two key columns, like GetPatients.
     */
    static public pSQLStruturedDataClass GetExercisesFromMainTable(
           int operatorUserID,String institutionID)          
    {          
        pSQLStruturedDataClass work_pSQL = new pSQLStruturedDataClass(2,1,"Get Exercises",("Get Exercises").length());
        work_pSQL.dataType = new byte[2];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        Object[] objectData = new Object[2];

        objectData[0] = operatorUserID;
        objectData[1] =institutionID;
        work_pSQL.AddRowData(0,objectData,2);  
        return work_pSQL;      
    }
       
    
    /**
     * Data is typed Object but paired with FLOAT, the code used for float values elsewhere in
     * this class. Time is sent as a String.
     */
    static public pSQLStruturedDataClass AddPhysDataTemp(
        int patientID,int operatorUserID,String institutionID,
        String Time,int IdTypeOfReccord,Object Data)
    {
        pSQLStruturedDataClass work_pSQL = 
                new pSQLStruturedDataClass(6,1,"Add Phys Data",("Add Phys Data").length());
        work_pSQL.dataType = new byte[6];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING; 
        work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING; //Time	
        work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //ID of type of reccord
        work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_FLOAT; //VALUE 

        // The order is patient, operator, institution, time, record type, value. GetPhysDataTemp
        // instead puts the record type before its two time bounds.
        Object[] objectData = new Object[6];
        objectData[0] = patientID;
        objectData[1] = operatorUserID;
        objectData[2] =institutionID;
        objectData[3] = Time; //Time
        objectData[4] = IdTypeOfReccord; //ID of type of reccord    	     		    
        objectData[5] = Data; 	
        work_pSQL.AddRowData(0,objectData,6);  

        return work_pSQL; 
    }
        
  /**
   * Selects by record type and a time range given as two Strings, StartTime then EndTime. Both are
   * passed through unchanged, with no parsing or ordering check here.
   */
  static public pSQLStruturedDataClass   GetPhysDataTemp(
            int patientID,int operatorUserID,String institutionID,
            int IdTypeOfReccord,String StartTime,String EndTime)          
    {          
        pSQLStruturedDataClass work_pSQL = 
                new pSQLStruturedDataClass(6,1,"Get Phys Data",("Get Phys Data").length());
        work_pSQL.dataType = new byte[6];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;     
        work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //ID of type of reccord
        work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING; //Time	 	           

        Object[] objectData = new Object[6];                

        objectData[0] = patientID;
        objectData[1] = operatorUserID;
        objectData[2] =institutionID;
        objectData[3] = IdTypeOfReccord; //ID of type of reccord    	     		    
        objectData[4] = StartTime; 	
        objectData[5] = EndTime; 	
        work_pSQL.AddRowData(0,objectData,6);  

        return work_pSQL;      
    }
        
    /**
     * Like AddPhysDataTemp, except that the value is always a String and the caller picks its type
     * code through DataFormatType. This lets one request name carry values in different formats.
     */
    static public pSQLStruturedDataClass AddGenericData(
            int patientID,int operatorUserID,String institutionID,
            String Time,int IdTypeOfReccord,String Data,int  DataFormatType)
    {
        pSQLStruturedDataClass work_pSQL = 
                new pSQLStruturedDataClass(6,1,"Add Phys Data Generic",("Add Phys Data Generic").length());
        byte[] dataType = new byte[6]; 

        dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING; //Time	
        dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //ID of type of reccord
        // The cast keeps only the low 8 bits: 5 stays 5, but 260 becomes 4 and 200 becomes -56.
        dataType[5] = (byte)DataFormatType; // _VALUE	    

        Object[] objectData = new Object[6];
        objectData[0] = patientID;
        objectData[1] = operatorUserID;
        objectData[2] =institutionID;
        objectData[3] = Time; //Time
        objectData[4] = IdTypeOfReccord; //ID of type of reccord    	     		    
        objectData[5] = Data; 	
        work_pSQL.dataType = dataType;
        work_pSQL.AddRowData(0,objectData,6);  
        return work_pSQL; 
    }
        
    /**
     * Same six-column layout as GetPhysDataTemp; the two differ only in the name string.
     */
    static public pSQLStruturedDataClass   GetGenericData(
            int patientID,int operatorUserID,String institutionID,
            int IdTypeOfReccord,String StartTime,String EndTime)          
    {          
        pSQLStruturedDataClass work_pSQL = 
                new pSQLStruturedDataClass(6,1,"Get Phys Data Generic",("Get Phys Data Generic").length());
        work_pSQL.dataType = new byte[6];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;     
        work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //ID of type of reccord
        work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING; //Time	 	           

        Object[] objectData = new Object[6];                

        objectData[0] = patientID;
        objectData[1] = operatorUserID;
        objectData[2] =institutionID;
        objectData[3] = IdTypeOfReccord; //ID of type of reccord    	     		    
        objectData[4] = StartTime; 	
        objectData[5] = EndTime; 	
        work_pSQL.AddRowData(0,objectData,6);  

        return work_pSQL;      
    }
        
    /**
     * Uses the GetGenericData layout, a record type plus a StartTime/EndTime pair, under its own
     * name. Nothing here checks that StartTime comes before EndTime.
     */
    static public pSQLStruturedDataClass   DelGenericData(
            int patientID,int operatorUserID,String institutionID,
            int IdTypeOfReccord,String StartTime,String EndTime)          
    {          
        pSQLStruturedDataClass work_pSQL =  
                new pSQLStruturedDataClass(6,1,"Clear Phys Data Generic",("Clear Phys Data Generic").length());
        work_pSQL.dataType = new byte[6];
        work_pSQL.dataType[0] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[1] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT32;
        work_pSQL.dataType[2] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;     
        work_pSQL.dataType[3] = pSQLStruturedDataClass.pSQL_DATA_TYPE_INT16; //ID of type of reccord
        work_pSQL.dataType[4] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING;
        work_pSQL.dataType[5] = pSQLStruturedDataClass.pSQL_DATA_TYPE_STRING; //Time	 	           

        Object[] objectData = new Object[6];

        objectData[0] = patientID;
        objectData[1] = operatorUserID;
        objectData[2] =institutionID;
        objectData[3] = IdTypeOfReccord; //ID of type of reccord    	     		    
        objectData[4] = StartTime; 	
        objectData[5] = EndTime; 	
        work_pSQL.AddRowData(0,objectData,6);  
        return work_pSQL;      
    }
}
