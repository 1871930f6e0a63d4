/*
 * Holds a calendar date and time in public fields and does day-by-day calendar arithmetic on it.
 * Equality and ordering look only at Year, Month and Day. Each one-day step changes Day and then
 * lets UpdateDayMonthYear carry it into Month and Year, so GetDaysDifference and IncrementDate
 * take one step per day. GetDaysDifference moves its argument rather than this object, while
 * IncrementDate moves this object.
 */
package hr.fer.biomed.gluco;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SimpleDateTime {
		public int Year;
		public int Month;
		public int Day;
		public int Hour;
		public int Minute;
		public int Seconds;
		public int miliSeconds; 
		
		/**
		 * Parses twelve leading digits as YYYYMMDDHHMM, so the last two become Minute; seconds and
		 * milliseconds are zero. A shorter string throws StringIndexOutOfBoundsException, and a
		 * non-digit throws NumberFormatException.
		 */
		public SimpleDateTime(String dateTime){
			//YYYYMMDDHHMM
			Year=Integer.parseInt(dateTime.substring(0,4));
			Month=Integer.parseInt(dateTime.substring(4,6));
			Day=Integer.parseInt(dateTime.substring(6,8));
			Hour=Integer.parseInt(dateTime.substring(8,10));
			Minute=Integer.parseInt(dateTime.substring(10,12));
			Seconds=0;
			miliSeconds=0;
		}

		public SimpleDateTime(int Year,int Month, int Day){
			this.Year=Year;
			this.Month=Month;
			this.Day=Day;
			this.Hour=0;
			this.Minute=0;
			this.Seconds=0;
			this.miliSeconds=0;
		}

		
		/**
		 * Formats the current time in the default time zone as "dd.MM.yyyy HH:mm:ss" and reads the
		 * day at 0..2, the month at 3..5 and the year at 6..10.
		 */
		public SimpleDateTime(){ //Current date, time of day set to zero
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			String curDate = dateFormat.format(cal.getTime());
			this.Year=Integer.parseInt(curDate.substring(6,10));
			this.Month=Integer.parseInt(curDate.substring(3,5));
			this.Day=Integer.parseInt(curDate.substring(0,2));
			this.Hour=0;
			this.Minute=0;
			this.Seconds=0;
			this.miliSeconds=0;
		}
		
		/**
		 * Steps the argument one day at a time toward this date until they match, counting +1 per
		 * forward step and -1 per backward one; e.g. this on Mar 1 and the argument on Feb 28 of a
		 * non-leap year gives 1. The argument ends on this date.
		 */
		public int GetDaysDifference(SimpleDateTime dateTimeCompare){
			int diffDays=0;
			while(!this.IsDateEqual(dateTimeCompare)){
				if(this.IsGreaterThan(dateTimeCompare)){
					this.IncrementDay(dateTimeCompare);
					diffDays++;
				}else{
					this.DecrementDay(dateTimeCompare);
					diffDays--;
				}
			}
			return(diffDays);
		}

		
		
		/**
		 * Zero-padded "YYYY-MM-DD HH:mm:ss" with milliseconds dropped; also prints the result to
		 * standard output.
		 */
		public String GetString(){
			String returnData = String.format("%04d-%02d-%02d %02d:%02d:%02d", 
									this.Year, this.Month, this.Day, 
									this.Hour, this.Minute, this.Seconds);
			System.out.println("SimpleDateTime.GetString(): "+returnData);
			return(returnData);
			
			
		}
		
		/**
		 * Time first, "HH:mm YYYY-MM-DD", without seconds; also logs under the GetString() label.
		 */
		public String GetString_W_O_Sec(){
			String returnData = String.format("%02d:%02d %04d-%02d-%02d", 
									this.Hour, this.Minute,
									this.Year, this.Month, this.Day);
			
			System.out.println("SimpleDateTime.GetString(): "+returnData);
			return(returnData);
			
			
		}
		
		
		
		/**
		 * Gregorian rule: divisible by 4, except centuries not divisible by 400, so 1900 is not
		 * leap and 2000 is.
		 */
		boolean isLeapYear(int Year){
			if((Year%4)!=0){
				return (false);
			}
			if((Year%100)==0){
				if((Year%400)!=0){
					return (false);
				}
			}
			return(true);
		}
		
		public boolean IsDateEqual(SimpleDateTime dateTimeCompare){
			
			if(this.Year==dateTimeCompare.Year && 
				this.Month==dateTimeCompare.Month && 
				this.Day==dateTimeCompare.Day){
				return(true);
			}else{
				return (false);
			}
		}
		
		
		/**
		 * Compares year, then month, then day, so two values on the same day are never greater
		 * than each other, whatever their hours.
		 */
		public boolean IsGreaterThan(SimpleDateTime dateTimeCompare){
			if(this.Year>dateTimeCompare.Year){
				return(true);
			}
			if(this.Year==dateTimeCompare.Year && this.Month>dateTimeCompare.Month){
				return(true);
			}
			if(Year==dateTimeCompare.Year && Month==dateTimeCompare.Month && Day>dateTimeCompare.Day){
				return(true);
			}
			return(false);
		}
		
		
		/**
		 * Moves this date by Days, forward for positive and back for negative, one day per loop
		 * pass; zero leaves it unchanged.
		 */
		public void IncrementDate(int Days){
			while(Days!=0){
				if(Days>0){
					this.IncrementDay(this);
					Days--;
				}
				if(Days<0){
					this.DecrementDay(this);
					Days++;
				}
			}
		}
		
		/**
		 * Steps the passed object, not necessarily this one, which is how GetDaysDifference moves
		 * its argument.
		 */
		private void IncrementDay(SimpleDateTime dateTimeCompare){
			dateTimeCompare.Day++;
			this.UpdateDayMonthYear(dateTimeCompare);
		}
		
		private void DecrementDay(SimpleDateTime dateTimeCompare){
			dateTimeCompare.Day--;
			this.UpdateDayMonthYear(dateTimeCompare);
		}
		
		/**
		 * Assumes Day moved by exactly one from a valid day. An underflow takes the previous
		 * month's last day, an overflow takes day 1 of the next month, and month 0 or 13 then
		 * wraps the year. E.g. Day 0 in March becomes Feb 29 in a leap year, else Feb 28.
		 */
		private void UpdateDayMonthYear(SimpleDateTime dateTimeCompare){
			switch(dateTimeCompare.Month){
			case 1:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=31;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>31){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 2:
				// The month before February is January, hence 31.
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=31;
					dateTimeCompare.Month--;
				}
				if(isLeapYear(dateTimeCompare.Year)){
					if(dateTimeCompare.Day>29){
						dateTimeCompare.Day=1;
						dateTimeCompare.Month++;
					}
				}else{
					if(dateTimeCompare.Day>28){
						dateTimeCompare.Day=1;
						dateTimeCompare.Month++;
					}

				}
				break;
			case 3:
				if(dateTimeCompare.Day<1){
					if(isLeapYear(dateTimeCompare.Year)){
						dateTimeCompare.Day=29;
					}else{
						dateTimeCompare.Day=28;
					}
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>31){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 4:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=31;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>30){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 5:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=30;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>31){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 6:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=31;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>30){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 7:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=30;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>31){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 8:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=31;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>31){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 9:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=31;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>30){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 10:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=30;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>31){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 11:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=31;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>30){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			case 12:
				if(dateTimeCompare.Day<1){
					dateTimeCompare.Day=30;
					dateTimeCompare.Month--;
				}
				if(dateTimeCompare.Day>31){
					dateTimeCompare.Day=1;
					dateTimeCompare.Month++;
				}
				break;
			default:
				break;
			}	
			// E.g. Dec 32 became month 13 above, so it turns into January 1 of the next year.
			if(dateTimeCompare.Month>12){
				dateTimeCompare.Month=1;
				dateTimeCompare.Year++;
			}
			if(dateTimeCompare.Month<1){
				dateTimeCompare.Month=12;
				dateTimeCompare.Year--;
			}
		}
		
		

}
