package fileutil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helper class and methods for file I/O operations.
 */
public final class FileUtils {
	/**
	 * Wraps a {@link DataOutputStream} writer around a file stream.
	 * @param file	The {@link FileOutputStream} object from which to wrap a {@link DataOutputStream} writer instance.
	 * @return The data writer, or null if the param stream is null or the wrapping failed.
	 */
	public static DataOutputStream toDataOutputStream(final FileOutputStream file) {
		// Return value.
		DataOutputStream dataStream = null;
		// Skip if the param streams are null.
		if(file != null){
			// Try and pass the param streams into a data writer.
			try{
				// Wrapping neither opens nor closes anything, but closing the returned writer also
				// closes the wrapped file stream.
				dataStream = new DataOutputStream(file);
			}catch(Exception e){ e.printStackTrace(); }
		}
		
		// Return the final stream writer in its assembled state.
		return dataStream;
	}
	
	/**
	 * Helper method for instantiating a {@link File} object.
	 * @param filePath	The path to the resource to load.
	 * @return A useable {@link File} object that ref#filePath can be assessed by, or null if the construction failed.
	 */
	public static File newFile(final String filePath) {
		// The return value.
		File file	=	null;
		// Try and instantiate an object referencing filePath.
		try{
			// Null is returned only if the constructor throws, for example on a null path.
			file = new File(filePath);
		}catch(Exception e){ e.printStackTrace(); }
		return file;
	}

	/**
	 * Helper method that determines if ref#file exists on disk.
	 * @param file	The file to query.
	 * @return	Whether the query file exists.
	 */
	public static boolean exists(final File file) {
		// The return value.
		boolean result	=	false;
		// Check if the file object points to an existing file on the filesystem.
		if(file != null){
			// Try and call the exists method.
			try{
				// Any exception here is printed and reported as false, so a failed query looks the
				// same as a missing file.
				if(file.exists()) result	=	true;
			}catch(Exception e){ e.printStackTrace(); }
		}
		return result;
	}
	
	/**
	 * Helper method that determines the filesize of the param {@link File} object.
	 * @param file	The file resource to query.
	 * @return	File length in bytes, or -1 if the method failed.
	 */
	public static int fileLength(final File file) {
		// The result stays -1 when file is null or length() throws.
		int	fileLength	=	-1;
		try{
			fileLength = (int) file.length();
		}catch(Exception e){ e.printStackTrace(); }
		return fileLength;
	}
	
	/**
	 * Helper method for opening a write stream to a file, appending on new writes, rather than overwriting.
	 * @param file	The target file resource to open a write stream to.
	 * @return The stream (file writer) or null if something went wrong.
	 */
	public static FileOutputStream openAppendStream(final File file) {
		// the return value.
		FileOutputStream stream	=	null;
		// Safety check for nulls.
		if(file != null){
			// Construct the stream object.
			try{
				// Append mode creates the file if it is missing and keeps existing bytes, so each
				// entry lands after the earlier ones.
				stream	=	new FileOutputStream(file, true /* Only append */);
			}catch(Exception e){ e.printStackTrace(); }
		}		
		return stream;		
	}

	/**
	 * Reads a stream to its end (its available() may be 0 or only a part of it).
	 * @param in	The stream to read; it is left open.
	 * @return All the bytes read.
	 */
	public static byte[] readAll(final InputStream in) throws IOException {
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int i; (i = in.read(buffer)) != -1;) {
			read.write(buffer, 0, i);
		}
		return read.toByteArray();
	}
}
