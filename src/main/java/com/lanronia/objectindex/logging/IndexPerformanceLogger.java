/*
 * Collects statement timings in static counters and files, active only when the system property
 * enableObjectIndexLogging is "true". On class load it records a start stamp and opens five files,
 * one each for inserts, updates, selects, summary stats and thunderbolt calls; failing to open one
 * turns logging off. Each log method adds the time to a running total, counts the call and appends
 * a tab-separated row. stopPerformanceLogging writes the summary from those totals and closes the
 * writers, so it belongs after the last log call. The summary treats every time as nanoseconds.
 */
package com.lanronia.objectindex.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ObjectIndex log statement execution times.  
 * 
 * Add the following java property -DenableObjectIndexLogging=true
 * To logs caching statements, set this property -DObjectIndexLoggingPath and point to the location
 * of the csv file.  Ex. If my desired location is "C:\Users\me\Documents"...I will set the property:
 * -DObjectIndexLoggingPath=c:\\Users\\me\\Documents\\OIPerformanceLog
 */
public final class IndexPerformanceLogger {

	/**
	 * Boolean.valueOf yields true only for "true", ignoring case; any other value or a missing
	 * property leaves logging off.
	 */
	private static boolean enable = Boolean.valueOf(System.getProperty("enableObjectIndexLogging", "false"));
	private static  long startTime = 0;
	private static  long endTime = 0;
	private static String startDateTime;
	private static String endDateTime;
	private static String startDateTimeFormatted;
	/**
	 * Joined directly to the file name with no separator, so a value ending in a name rather than
	 * a separator becomes a prefix of each file name.
	 */
	private static final String PATH = System.getProperty("ObjectIndexLoggingPath", "C:\\");
	private static final String EXT = ".csv";
	private static final String TBOLTFILE = "TBOLTExecutionTime";
	private static final String INSERTFILE = "InsertStatements";
	private static final String UPDATEFILE = "UpdateStatements";
	private static final String SELECTFILE = "SelectStatements";
	private static final String STATSFILE = "PerformanceStats";
	private static Writer insertWriter = null; 
	private static Writer selectWriter = null; 
	private static Writer updateWriter = null; 
	private static Writer statsWriter = null;
	private static Writer tboltWriter = null;
	/**
	 * Running totals per kind; key-column inserts add to the same totals as the matching key
	 * inserts.
	 */
	private static Long insertTime = 0L;
	private static Long updateTime = 0L;
	private static Long selectTime = 0L;
	private static Long uniqueKeyInsertTime = 0L;
	private static Long primaryKeyInsertTime = 0L;
	private static Long foreignKeyInsertTime = 0L;
	private static Long indexInsertTime = 0L;
	/**
	 * Call counts; the column variants are counted apart from the table-level ones.
	 */
	private static long numInsert = 0;
	private static long numUpdate = 0;
	private static long numSelect = 0;
	private static long numUniqueInsert = 0;
	private static long numForeignInsert = 0;
	private static long numPrimaryInsert = 0;
	private static long numIndexInsert = 0;
	private static long numUniqueColInsert = 0;
	private static long numForeignColInsert = 0;
	private static long numPrimaryColInsert = 0;
	private static long numIndexColInsert = 0;
	private static Long tboltTime = 0L;
	private static long numTBoltCalls = 0;
	
	static{
		// The underscore form has no colons so it can be part of the file names; the spaced form
		// is printed in the summary.
		startDateTime = getCurrentDateTime(false);
		startDateTimeFormatted = getCurrentDateTime(true);
		createWriters();
	}
	
	private static String getCurrentDateTime(boolean format){		
		SimpleDateFormat sdf = (new SimpleDateFormat((format) ? "yyyy MM dd HH:mm:ss" : "yyyy_MM_dd_HH_mm"));
		return sdf.format(new Date());
	}
	
	/**
	 * Called on every logged statement: endTime moves to now each time, while startTime is set
	 * only on the first call, so the summary's span runs from the first logged statement to the
	 * last rather than from class load.
	 */
	private static void updateTime(){
		endTime = System.currentTimeMillis();
		endDateTime = getCurrentDateTime(true);
		if(startTime == 0)
			startTime = endTime;	
	}

	private IndexPerformanceLogger() {
	}	

	private static void createWriters(){
		if(!enable)
			return;
				
		insertWriter = createWriter(INSERTFILE);
		updateWriter = createWriter(UPDATEFILE);
		selectWriter = createWriter(SELECTFILE);
		statsWriter = createWriter(STATSFILE);
		tboltWriter = createWriter(TBOLTFILE);
		
		
	}
	
	/**
	 * FileWriter replaces any file of the same name, so two runs started in the same minute share
	 * names and the later one overwrites.
	 */
	private static Writer createWriter(String name){
		try {		
			return new FileWriter(PATH + name + "_" + startDateTime + EXT);
		} catch (IOException e) {
			e.printStackTrace();
			// logging is turned off when a file can't be opened
			enable = false;
			return null;
		}
	}
	
	private static void closeWriters(){
		if(!enable)
			return;
		
		closeWriter(insertWriter);
		closeWriter(updateWriter);
		closeWriter(selectWriter);
		closeWriter(statsWriter);
		closeWriter(tboltWriter);
	}
	
	private static void closeWriter(Writer writer){
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	private static void write(Writer writer, String text){
		try {
			writer.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A row is label, ns, whole ms by long division, s, min, then ms per call when count is
	 * non-zero, else empty; e.g. 3,000,000,000 ns over 4 calls gives
	 * "label,3000000000,3000,3.0,0.05,750.0".
	 */
	private static void writeTime(Writer writer, String text, Long nanoSeconds, long count){
		write(writer, text + "," + nanoSeconds + "," + (nanoSeconds /(1000 * 1000)) + "," + (nanoSeconds /(1000.0 * 1000.0 * 1000.0)) + "," + (nanoSeconds /(1000.0 * 1000.0 * 1000.0 * 60.0)) + ",");
		if(count != 0)
		write(writer, "" + (nanoSeconds / (1000.0 * 1000.0) ) / count);
		write(writer, "\n");
	}
	
	
	
	
	public static void stopPerformanceLogging(){
		
		if(!enable)
			return;				
		
		write(statsWriter, "Caching started at " + startDateTimeFormatted + "\n");
		write(statsWriter, "Caching finished at: " + endDateTime + "\n");
		write(statsWriter, ",Time(ns),Time(ms),Time(s),Time(min),Time/Query(ms)\n");
		
		
		// Key totals include both table and column inserts, so each is averaged over both counts.
		writeTime(statsWriter, "Total Unique Key time", uniqueKeyInsertTime, numUniqueInsert + numUniqueColInsert);
		writeTime(statsWriter, "Total Primary Key time", primaryKeyInsertTime, numPrimaryInsert + numPrimaryColInsert);
		writeTime(statsWriter, "Total Foreign Key time", foreignKeyInsertTime, numForeignInsert + numForeignColInsert);
		writeTime(statsWriter, "Total Index time", indexInsertTime, numIndexInsert + numIndexColInsert);
		writeTime(statsWriter, "Total Insert time", insertTime, numInsert);
		writeTime(statsWriter, "Total Update time", updateTime, numUpdate);
		writeTime(statsWriter, "Total Select time", selectTime, numSelect);
		write(statsWriter, "\n");
		write(statsWriter, "Total number of Unique Key inserts," + numUniqueInsert + "\n");
		write(statsWriter, "Total number of Primary Key inserts," + numPrimaryInsert + "\n");		
		write(statsWriter, "Total number of Foreign Key inserts," + numForeignInsert + "\n");
		write(statsWriter, "Total number of Index inserts," + numIndexInsert + "\n");
		write(statsWriter, "Total number of Unique Key Column inserts," + numUniqueColInsert + "\n");
		write(statsWriter, "Total number of Primary Key Column inserts," + numPrimaryColInsert + "\n");		
		write(statsWriter, "Total number of Foreign Key Column inserts," + numForeignColInsert + "\n");
		write(statsWriter, "Total number of Index Column inserts," + numIndexColInsert + "\n");
		write(statsWriter, "Total number of inserts," + numInsert + "\n");
		write(statsWriter, "Total number of updates," + numUpdate + "\n");
		write(statsWriter, "Total number of selects," + numSelect + "\n");
		writeTime(statsWriter, "Total thunderbolt execution time", tboltTime, numTBoltCalls);
		// Sum of every statement total except thunderbolt; count 0 leaves the per-call column
		// empty.
		writeTime(statsWriter, "Total ObjectIndex statement execution time", 
				insertTime + updateTime + selectTime + uniqueKeyInsertTime + primaryKeyInsertTime + foreignKeyInsertTime + indexInsertTime, 0);
		write(statsWriter, "\n");
		// The span is in milliseconds, so it is scaled to nanoseconds for writeTime; e.g. 90,000
		// ms becomes 90,000,000,000 ns, printed as 1.5 min.
		writeTime(statsWriter, "Total time spent caching", (endTime - startTime) * 1000L * 1000L, 0);			
		
		closeWriters();
	}
	
	
	private static void log(Writer writer, String task, String stm, long time){
		updateTime();
		// Row is time, task, statement, then a constant 1, separated by tabs.
		write(writer, time + "\t" + task + "\t" + stm + "\t1\n");		
	}
	
	/**
	 * Every table-level and column-level insert goes to the insert file, each row tagged with its
	 * own task name.
	 */
	public static void logForeignKeyInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numForeignInsert++;
			foreignKeyInsertTime +=  time;
			log(insertWriter, "FK INSERT", stm, time);		
		}
	}
	
	public static void logPrimaryKeyInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numPrimaryInsert++;
			primaryKeyInsertTime +=  time;
			log(insertWriter, "PK INSERT", stm, time);	
		}
		
	}
	
	public static void logUniqueKeyInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numUniqueInsert++;
			uniqueKeyInsertTime +=  time;
			log(insertWriter, "UNIQUE INSERT", stm, time);	
		}		
	}
	
	public static void logIndexInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numIndexInsert++;
			indexInsertTime +=  time;
			log(insertWriter, "INDEX INSERT", stm, time);	
		}		
	}
	
	public static void logForeignKeyColInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numForeignColInsert++;
			foreignKeyInsertTime +=  time;
			log(insertWriter, "FK INSERT COL", stm, time);		
		}
	}
	
	public static void logPrimaryKeyColInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numPrimaryColInsert++;
			primaryKeyInsertTime +=  time;
			log(insertWriter, "PK INSERT COL", stm, time);	
		}
		
	}
	
	public static void logUniqueKeyColInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numUniqueColInsert++;
			uniqueKeyInsertTime +=  time;
			log(insertWriter, "UNIQUE INSERT COL", stm, time);	
		}		
	}
	
	public static void logIndexColInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numIndexColInsert++;
			indexInsertTime +=  time;
			log(insertWriter, "INDEX INSERT COL", stm, time);	
		}		
	}
	
	public static void logUpdateTime(String stm, long time){
		if(enable){
			updateTime();
			numUpdate++;
			updateTime +=  time;
			log(updateWriter, "UPDATE", stm, time);
		}
	}
	
	public static void logInsertTime(String stm, long time){
		if(enable){
			updateTime();
			numInsert++;
			insertTime +=  time;
			log(insertWriter, "INSERT", stm, time);			
		}				
	}
	
	public static void logSelectTime(String stm, long time){
		if(enable){
			updateTime();
			numSelect++;
			selectTime +=  time;
			log(selectWriter, "SELECT", stm, time);				
		}		
	}
	

	/**
	 * Does not call updateTime itself, but log does, so thunderbolt calls also move the span's
	 * end.
	 */
	public static void logTBoltTime(String stm, long time){
		if(enable){
			numTBoltCalls++;
			tboltTime +=  time;
			log(tboltWriter, "THUNDERBOLT", stm, time);
		}
	}
}
