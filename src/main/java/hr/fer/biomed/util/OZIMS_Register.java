/*
 * Sends one of three registration requests as a pSQL table and reports the answer through
 * OZIMS_RegisterCallbackInterface. Each public entry point stores the callback, and a worker
 * method fills request, sendpSQL and streamName and then starts OZIMS_RegisterWorker. The worker
 * posts the request to the server on port 3050 and reports "ERROR" with null data if the send
 * fails. Responses come back through StreamCalbackAction, which decodes them and passes on the
 * first row. The worker is one Thread object and can be started only once, so each instance issues
 * one request.
 */
package hr.fer.biomed.util;

import hr.fer.biomed.flexyNET.CallbackActionInterface;
import hr.fer.biomed.flexyNET.GenericStream;
import hr.fer.biomed.flexyNET.GenericStreamManager;
import hr.fer.biomed.flexyNET.flexyNet_CONST;
import hr.fer.biomed.flexyNET.pSQLStruturedDataClass;
import hr.fer.biomed.flexyNET.send_pSQL;

import java.io.IOException;

public class OZIMS_Register implements CallbackActionInterface {
   pSQLStruturedDataClass request;
   send_pSQL sendpSQL;
   String urlServerAddres;
   String streamName;
   
    OZIMS_RegisterCallbackInterface callbackMethod;
	/**
	 * Holds this instance for the worker, because inside the anonymous Thread "this" refers to the
	 * Thread.
	 */
	OZIMS_Register myClass;
   
   public OZIMS_Register(String urlServerAddres) {
      this.urlServerAddres=urlServerAddres;
      myClass=this;
   
   
   }
   
   public void AddRegistrationOnNetwork(OZIMS_RegisterCallbackInterface callbackMethod,String ImeIPrezime,String KorisnickoIme,String Lozinka,String Spol,
   String DatumRodjenja,float Visina,float  Tezina,int  Sportas,String  Sport,String  Key1) {
   
      this.callbackMethod = callbackMethod;
      AddRegistrationOnNetworkWorker( ImeIPrezime, KorisnickoIme, Lozinka, Spol,
            DatumRodjenja, Visina, Tezina, Sportas, Sport, Key1);
   
   }
   
   
    public void GetUserData(OZIMS_RegisterCallbackInterface callbackMethod,String KorisnickoIme,String Lozinka) {
      this.callbackMethod = callbackMethod;
      GetRegistrationOnNetwork(KorisnickoIme, Lozinka);
   
   }
   
   public void GetNetworkAddress(OZIMS_RegisterCallbackInterface callbackMethod,String KorisnickoIme,String Lozinka) {
      this.callbackMethod = callbackMethod;
       GetNetworkAddressWorker( KorisnickoIme, Lozinka);
      
   }
   
   public void AddRegistrationOnNetworkWorker(String ImeIPrezime,String KorisnickoIme,String Lozinka,String Spol,
         String DatumRodjenja,float Visina,float  Tezina,int  Sportas,String  Sport,String  Key1) {
   
      sendpSQL = new send_pSQL( );
      // A table with 12 columns and one row; the first two columns are sent empty.
      request = new pSQLStruturedDataClass("Add Registration", 12, 1, null);
   
      Object[] data = new Object[12];
      data[0] = "";
      data[1] = "";
      data[2] = ImeIPrezime;
      data[3] = KorisnickoIme;
      data[4] = Lozinka;
      data[5] = Spol;
      data[6] = DatumRodjenja;
      data[7] = Visina;
      data[8] = Tezina;
      data[9] = Sportas;
      data[10] = Sport;
      data[11] = Key1;
   
      request.AddRowData(0, data, 12);
   
   streamName = "Add Registration";
   
   // Thread.start happens-before the worker runs, so the worker sees the fields set above.
   OZIMS_RegisterWorker.start();
   }
   
   void GetRegistrationOnNetwork(String KorisnickoIme,String Lozinka) {
   
      sendpSQL = new send_pSQL( );
      // Four columns: two empty ones, then the user name and the password.
      request = new pSQLStruturedDataClass("Get Registration", 4, 1, null);
   
      Object[] data = new Object[4];
      data[0] = "";
      data[1] = "";
      data[2] = KorisnickoIme;
      data[3] = Lozinka;
   
      request.AddRowData(0, data, 4);
   
   streamName = "Get Registration";
   
   OZIMS_RegisterWorker.start();
   }
   
   void GetNetworkAddressWorker(String KorisnickoIme,String Lozinka) {
      sendpSQL = new send_pSQL( );
      // Two columns; only the first two array entries are filled, and only two are passed.
      request = new pSQLStruturedDataClass("Get Network Data", 2, 1, null);
   
   
      Object[] data = new Object[4];
      data[0] = KorisnickoIme;
      data[1] = Lozinka;
   
      request.AddRowData(0, data, 2);
   
      streamName = "Get Network Data";
   
      OZIMS_RegisterWorker.start();
   
   
   }
    /**
     * Handles only registration-response streams and returns false for every stream; a fresh table
     * is decoded on each call, so responses share no state.
     */
    public boolean StreamCalbackAction(GenericStream stream,int connectionNumber,CallbackArgument callbackArgument) throws IOException  {
   
      pSQLStruturedDataClass temp_pSQL=new pSQLStruturedDataClass("das",1,1,null);
    
         // stream type 5 carries pSQL data
         if(stream.type==GenericStreamManager.STREAM_TYPE_REGISTRATION_RESPONSE) {
   
            temp_pSQL.DecodeDataFromByteArray(stream.GetStreamData());
            // The stream name is passed as the reason, together with the first decoded row.
            callbackMethod.OZIMSRegisterCallback(stream.name,temp_pSQL.data[0]);
         }
   
         return false;
      }
      
      
      
      private Thread OZIMS_RegisterWorker=new Thread () {
         public void run () {
            boolean result=false;
            try {
               // Blocks until the send completes; a thrown exception leaves result false, so it is
               // reported the same way as a failed send.
               result = sendpSQL.pSQLSend(myClass, request, urlServerAddres,
                     3050, GenericStreamManager.STREAM_TYPE_REGISTRATION_REQUEST, streamName, flexyNet_CONST.TYPE_REGISTRATION_STREAM);
      
            } catch(Exception e) {e.printStackTrace();}
            if(result==false) {
         
               callbackMethod.OZIMSRegisterCallback("ERROR", null);
            }
         
         }
      
      
      
   };
  
}
