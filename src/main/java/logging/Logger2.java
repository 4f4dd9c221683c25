package logging;

import fileutil.FileUtils;

import app.CrashReport;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs messages and exception stack traces to the error logfile on external storage.
 * <br/><br/> 
 * Formatted exceptions are written along with an associated timestamp.
 */
public final class Logger2 {
	/**
	 * {@link FileUtils} is just a wrapper for the file IO operations.
	 */
	private FileUtils fileUtils;
	/**
	 * These are reassigned by openLogFile on every write and closed again by writeEntry, so no
	 * stream stays open between entries.
	 */
	private File logFile;
	private FileOutputStream fileStream;
	private DataOutputStream dataStream;
	/**
	 * Date object for timestamps in logfiles.
	 */
	private Date lastTime;
	/**
	 * The format by which to display the date/time of logged messages.
	 */
	private Format dateFormat;
	/**
	 * String buffer to hold the error output while being formatted.
	 */
	private StringBuilder buffer;
	/**
	 * This field just holds the last log entry for comparison purposes, so that
	 * an identical entry isn't written out again in full.
	 */
	private String lastEntry;
	
	/**
	 * Exceptions here are only printed and leave fields null. formatEntry then fails and returns
	 * null.
	 */
	public Logger2 () {
		try{
			fileUtils =	new FileUtils();
			lastTime = new Date();
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			buffer = new StringBuilder();
		}catch(Exception e)	{e.printStackTrace();}
	}
	
	/**
	 * Determines if the logfile can be used, i.e. it doesn't exist yet or isn't too large.
	 * <br/><br/> Side effect: This method also instantiates the file writing streams required by the log methods.
	 * @return	Whether the logfile and its write streams were set up.
	 */
	private boolean openLogFile()
	{
		// This is broken into its own private method since the condition is checked from all public log methods.
		try{
			// The logfile path is defined by the crash report class.
			logFile	=	FileUtils.newFile(CrashReport.errorLogPath);
			// Determine if we can use this file.
			if(isFileUsable(logFile))
			{
				// The append stream.
				fileStream	=	FileUtils.openAppendStream(logFile);
				// True is returned whenever the size check passes. If either stream is null, the
				// write in writeEntry throws and is caught there.
				dataStream	=	FileUtils.toDataOutputStream(fileStream);
				return true;
			}
		}catch(Exception e){ e.printStackTrace(); }
		// If the method got this far, then it's not going to work.
		return false;
	}
	
	/**
	 * Helper method for determining if the param {@link File} resource can be used for logging.
	 * @return Whether the file is missing or still below the size limit.
	 */
	private boolean isFileUsable(final File file)
	{
		// The condition to examine.
		boolean isUsable	=	true;
		try{
			// If the file exists, check the filesize. Return false if it has reached the limit.
			if(fileUtils.exists(file)){
				// Once the file reaches 268435 bytes, every later entry is dropped until the file
				// is removed, for example by CrashReport.readAndDeleteLog.
				if(fileUtils.fileLength(file) >= 268435){
					isUsable	=	false;
				}
			}
		}catch(Exception e){ isUsable = false; e.printStackTrace(); }
		return isUsable;
	}
	
	/**
	 * Formats a log entry for writing to the error logfile. Includes a datestamp 
	 * of when the entry was formatted.
	 * @param headline	An optional line to put above the stack trace.
	 * @param exception The source exception coming from an error handler somewhere.
	 * @return The formatted entry, "R " if it repeats the previous entry, or null if formatting failed.
	 */
	private String formatEntry(final String headline, final Exception exception) {
		// The shared buffer is emptied once each body is built, so a new entry does not carry text
		// from an earlier one.
		String formatted	=	null;
		try{
		// First, get the stack trace elements of the exception.
		StackTraceElement[] traces = exception.getStackTrace();
		// Build the actual string that will be written to a file from the various elements in the params.
		// Separator line for readability.
		buffer.append("\n=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=*=\n");
		// If this message defines a headline, add it to the buffer.
		if(headline != null)
			if(headline.length() > 0)
				buffer.append(headline + "\n");
		// Add all the traces to the buffer.
		for(int x = 0; x < traces.length; x++)buffer.append(traces[x] + "\n");
		// Add the class name of the exception to the buffer.
		buffer.append(exception.getClass() + "\n");
		// Add the message of the exception to the buffer.
		buffer.append(exception.getMessage() + "\n");
		// Get the full string from the buffer.
		String traceBody = buffer.toString();
		// Clear the buffer of its contents.
		buffer.delete(0, buffer.length());
		// Check the traceBody against the local lastEntry. Equals implies the same exception was just thrown.
		if(lastEntry != null  &&  traceBody.equals(lastEntry)) formatted = new String("R ");
		// If this wasn't a redundant log entry, copy the traceBody string to the lastEntry field and append a timestamp for the logfile.
		else{
			// Hold the last entry for comparison later.
			lastEntry = traceBody;
			// Append the dateTimestamp to the log.
			lastTime.setTime(System.currentTimeMillis());
			// The timestamp is added after lastEntry is stored, so two identical traces match even
			// though their times differ.
			formatted = traceBody + dateFormat.format(lastTime) + "\n";
		}
		}catch(Exception e){ e.printStackTrace(); }
		return formatted;
	}
	
	/**
	 * Writes ref#entry to the error log file as a UTF string. Then it closes the output streams.
	 * @param entry	The string to write the error logfile, usually a manually constructed exception message.
	 */
	private void writeEntry(final String entry){
		try
		{
			// Each write reopens the file and re-checks its size. When the check fails, the entry
			// is dropped without notice.
			if(!openLogFile()) return;
			// writeUTF writes a two-byte length prefix and modified UTF-8. An entry over 65535
			// encoded bytes throws, is caught below, and is lost.
			dataStream.writeUTF(entry);
			// Flush and close the streams.
			try	{if(dataStream != null)	{dataStream.flush();dataStream.close();}}
			catch(Exception e)	{e.printStackTrace();}
			// Closing dataStream already closed fileStream, so this second close has no further
			// effect.
			try	{if(fileStream != null){fileStream.flush();fileStream.close();}}
			catch(Exception e)	{	e.printStackTrace(); }
		}catch(Exception e)	{e.printStackTrace();}
	}
	
	/**
	 * Writes the stack trace in ref#exception to the local logfile.
	 * @param exception	The source exception/error to write.
	 */
	public final void logException(final Exception exception){
			// A null exception makes formatEntry return null. writeUTF then throws on the null,
			// the exception is caught, and nothing is written.
			try { writeEntry(formatEntry(null, exception)); } 
			catch (Exception e){ e.printStackTrace(); }
	}
	
	/**
	 * Writes the string passed in ref#message to the local logfile.
	 * @param message	The message to write.
	 */
	public final void logMessage(final String message) {
		try	{writeEntry(message);}
		catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Logs an exception, formatting it appropriately, and also affixing the headline to head its stack trace designated by exception.
	 * @param headline	A message string to head the logged stack trace with. Not necessarily an exception message or anything.
	 * @param exception	The source exception/error to write.
	 */
	public final void logMessageWithException(final String headline, final Exception exception) {
		try {writeEntry(formatEntry(headline, exception));} 
		catch (Exception e) {e.printStackTrace();}
	}
}
