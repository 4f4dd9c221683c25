package app;

import android.os.Environment;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;

/**
 * Holds the location of the application's error logfile on external storage, along with
 * the shared {@link Logger2} instance that writes to it.
 * <br/><br/>
 * If a logfile exists, it can be read and returned as a byte array, and deleted, using the
 * {@link CrashReport#readAndDeleteLog()} method.
 */
public final class CrashReport {
	/** 
	 * Static logger instance. Writes to the local error logfile. 
	 */
	public static final Logger2 logger = new Logger2();
	/**
	 * Points to the location at which we will store the crash reports
	 * on the external storage.
	 */
	public static final String errorLogPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LofaError" + ".txt";

	/**
	 * Determines if an error logfile already exists on the local filesystem. If so,
	 * this method returns the contents of the file as a byte array, and also deletes
	 * it, allowing any relevant crash information to be analyzed.
	 * @return The contents of the logfile, or null if there is no logfile or it couldn't be read.
	 */
	public static byte[] readAndDeleteLog(){		 
		// The return value; stays null if nothing is read.
		byte[] errors = null;
		// File descriptor object for the error log file.
		File errFile = new File(CrashReport.errorLogPath);
		// Only an existing logfile is read. Otherwise null is returned and nothing is deleted.
		if(errFile.exists()){
			// The input stream that we'll be using to read the logfile.
			FileInputStream errFileStream = null;
			// Read the whole logfile into the byte array.
			try{
				errFileStream = new FileInputStream(errFile);
				// The array is sized from available() at this point, so an empty logfile gives a
				// zero-length array rather than null.
				errors = new byte[errFileStream.available()];
				errFileStream.read(errors);
			}
			catch(Exception e){ e.printStackTrace(); }
			finally{
				try{
					if(errFileStream != null) errFileStream.close();
				}catch(Exception e){ e.printStackTrace(); }
				
				// Delete the error file.
				try{
					// Deletion sits in finally, after the stream is closed, so the file is removed
					// even when reading threw. In that case errors stays null or holds whatever
					// was read.
					errFile.delete();
				}catch(Exception e){ e.printStackTrace(); }
			}
		}
		// Return the found error data, or null if no such data exists.
		return errors;
	}
}
