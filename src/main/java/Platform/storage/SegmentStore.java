/*
 * Stores keyed byte arrays as an append-only log of two files: .dat holds the concatenated bytes,
 * and .sig holds one record per write (UTF key, offset, size, flag). The constructor replays .sig
 * into an in-memory index of the latest record per key; a later record for a key supersedes
 * earlier ones, and flag 0 marks a removal. put appends to both files and counts superseded bytes.
 * Once those exceed 5 KiB, compact rewrites both files with only live segments. Every file
 * operation of every instance runs under one static lock, and setContext must be called first.
 */
package Platform.storage;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SegmentStore keeps keyed byte segments in a data file, with an index
 * (signature) file beside it, in Android's internal file system.
 */
public final class SegmentStore
{
    private static Context appContext = null;

    private static final Object lock = new Object();

    /**
     * Sum of sizes added since the last load, compaction or reset; overwriting a key adds the new
     * size without subtracting the old one.
     */
    private int totalBytes = 0;
    private int count = 0;
    /**
     * Latest record per key, including removal markers written by put.
     */
    private HashMap<String, SegmentRecord> index = new HashMap<String, SegmentRecord>();
    /**
     * Records in append order. compact walks this list to copy segments and rebuild offsets, and
     * getKeys walks it for live keys.
     */
    private ArrayList<SegmentRecord> records = new ArrayList<SegmentRecord>();

    /**
     * Bytes of superseded segments; crossing maxBytes (5120) triggers compaction at the end of
     * put.
     */
    private int removedBytes = 0;
    private final int maxBytes = 5 * 1024;

    private final String baseName;

    public final byte version;

    /**
     * Constructor
     *
     * @param name The name of this storage area
     * @param ver The data version
     */
    public SegmentStore (String name, byte ver)
    {
        version = ver;

        synchronized(lock)
        {
            // The version is part of the file names, so each data version reads and writes its own
            // pair of files.
            baseName = "com.fenix.legacyx" + name + "v" + ver;

            FileOutputStream sigOut = null;
            FileOutputStream datOut = null;

            if( appContext.getFileStreamPath(baseName + ".sig").exists() )
            {
                FileInputStream sigIn = null;

                try
                {
                    sigIn = appContext.openFileInput(baseName + ".sig");

                    DataInputStream in = new DataInputStream(sigIn);

                    // Replays every record; a repeated key retires the earlier record, adding its
                    // size to removedBytes and dropping it from count.
                    while(sigIn.available() > 0)
                    {
                        String key = in.readUTF();
                        SegmentRecord s = new SegmentRecord(key, in.readInt(), in.readInt(),
                                        in.readInt());

                        if(index.get(key) != null)
                        {
                            removedBytes += index.get(key).getSize();
                            index.remove(key).clear();
                            count--;
                        }

                        // A flag-0 record is a removal marker: after retiring the earlier record
                        // it is not indexed, so the key reads as absent.
                        if(s.getFlag() != 0)
                        {
                            index.put(key, s);
                            count++;

                            totalBytes += s.getSize();

                            records.add(s);
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (sigIn != null)
                    {
                        try
                        {
                            sigIn.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }
            else
            {
                try
                {
                    // No .sig yet, so an empty one is created so later appends have a file to
                    // extend.
                    sigOut = appContext.openFileOutput(baseName + ".sig", Context.MODE_PRIVATE);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (sigOut != null)
                    {
                        try
                        {
                            sigOut.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Makes sure .dat exists, because put opens it for reading to learn the append offset.
            if( !appContext.getFileStreamPath(baseName + ".dat").exists() )
            {
                try
                {
                    datOut = appContext.openFileOutput(baseName + ".dat", Context.MODE_PRIVATE);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (datOut != null)
                    {
                        try
                        {
                            datOut.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the Context used for all file access. NOTE: This is a Static
     * method! It must be called before any store is created; otherwise a
     * NullPointerException follows.
     *
     * @param context
     *            the application's Context.
     */
    public static void setContext(Context context)
    {
        appContext = context;
    }

    /**
     * Rewrites the data and signature files, keeping only the live records.
     *
     * @throws IOException
     */
    private void compact() throws IOException
    {
        synchronized(lock)
        {
            File dataFile = appContext.getApplicationContext().getFileStreamPath(baseName + ".dat");
            File tempFile = appContext.getApplicationContext().getFileStreamPath(baseName + "ondelete.dat");

            dataFile.renameTo(tempFile);

            File sigFile = appContext.getApplicationContext().getFileStreamPath(baseName + ".sig");

            sigFile.delete();

            FileOutputStream dataOut = null;
            FileOutputStream sigOut = null;

            index.clear();

            totalBytes = 0;
            count = 0;

            removedBytes = 0;

            try
            {
                dataOut = appContext.openFileOutput(baseName + ".dat", Context.MODE_PRIVATE);
                FileInputStream dataIn = appContext.openFileInput(baseName + "ondelete.dat");

                ArrayList<SegmentRecord> newRecords = new ArrayList<SegmentRecord>();
                SegmentRecord mo = null;

                int i = 0;

                // Reads the old file sequentially in record order, copying records with a non-zero
                // flag at new contiguous offsets and skipping the rest. Example: A (10 bytes,
                // live), B (4, removed), C (6, live) become A at 0 and C at 10, with totalBytes
                // 16.
                for(SegmentRecord s : records)
                {
                    if(s.getFlag() != 0)
                    {
                        mo = new SegmentRecord(s.getKey(), i, s.getSize(), 1);
                        newRecords.add(mo);

                        index.put(mo.getKey(), mo);
                        count++;

                        totalBytes += s.getSize();

                        byte[] b = new byte[s.getSize()];
                        dataIn.read(b, 0, s.getSize());

                        dataOut.write(b);

                        i += s.getSize();
                    }
                    else
                    {
                        dataIn.skip(s.getSize());
                    }
                }

                records.clear();
                records = newRecords;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (dataOut != null)
                {
                    try
                    {
                        dataOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            try
            {
                sigOut = appContext.openFileOutput(baseName + ".sig", Context.MODE_PRIVATE);
                DataOutputStream out = new DataOutputStream(sigOut);

                // Every rewritten record is live, so flag 1 is written for each.
                for(int i = 0; i < records.size(); i++)
                {
                    out.writeUTF(records.get(i).getKey());
                    out.writeInt(records.get(i).getOffset());
                    out.writeInt(records.get(i).getSize());
                    out.writeInt(1);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (sigOut != null)
                {
                    try
                    {
                        sigOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            File delFile = appContext.getApplicationContext().getFileStreamPath(baseName + "ondelete.dat");
            delFile.delete();
        }
    }

    /**
     * Deletes both files and, if that succeeded, starts over with empty ones.
     */
    public final void reset()
    {
        synchronized(lock)
        {
            File sigFile = appContext.getApplicationContext().getFileStreamPath(baseName + ".sig");

            boolean deleted = sigFile.delete();

            File datFile = appContext.getApplicationContext().getFileStreamPath(baseName + ".dat");

            if(deleted)
            {
                deleted = datFile.delete();
            }

            if(deleted)
            {
                index.clear();
                records.clear();

                totalBytes = 0;
                count = 0;

                removedBytes = 0;

                FileOutputStream sigOut = null;

                try
                {
                    sigOut = appContext.openFileOutput(baseName + ".sig", Context.MODE_PRIVATE);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (sigOut != null)
                    {
                        try
                        {
                            sigOut.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                FileOutputStream datOut = null;

                try
                {
                    datOut = appContext.openFileOutput(baseName + ".dat", Context.MODE_PRIVATE);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (datOut != null)
                    {
                        try
                        {
                            datOut.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a segment for the key; null data marks the key as removed.
     *
     * @param key
     * @param data
     */
    public final void put(String key, byte[] data)
    {
        FileOutputStream dataOut = null;
        FileOutputStream sigOut = null;
        FileInputStream dataIn = null;

        synchronized(lock)
        {
            SegmentRecord s = null;

            try
            {
                dataIn = appContext.openFileInput(baseName + ".dat");

                if(data != null)
                {
                    // available() on a freshly opened .dat is its current length, which is where
                    // the appended bytes will start. Example: a 120-byte file plus 30 new bytes
                    // gives offset 120, size 30.
                    s = new SegmentRecord(key, dataIn.available(), data.length, 1);
                }
                else
                {
                    // Removal marker: no bytes are written, and only this record goes into .sig.
                    s = new SegmentRecord(key, 0, 0, 0);
                    count--;
                }

                if(index.get(key) != null)
                {
                    removedBytes += index.get(key).getSize();
                    // A removal marker was never counted.
                    if(index.get(key).getFlag() != 0) count--;
                    index.remove(key).clear();
                }

                index.put(key, s);
                records.add(s);

                count++;

                totalBytes += s.getSize();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
            finally
            {
                if (dataIn != null)
                {
                    try
                    {
                        dataIn.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            if(data != null)
            {
                try
                {
                    // MODE_PRIVATE is 0, so the sum is just the append flag on a private file.
                    dataOut = appContext.openFileOutput(baseName + ".dat", Context.MODE_PRIVATE + Context.MODE_APPEND);
                    dataOut.write(data);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (dataOut != null)
                    {
                        try
                        {
                            dataOut.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            try
            {
                sigOut = appContext.openFileOutput(baseName + ".sig", Context.MODE_PRIVATE + Context.MODE_APPEND);
                DataOutputStream out = new DataOutputStream(sigOut);

                out.writeUTF(s.getKey());
                out.writeInt(s.getOffset());
                out.writeInt(s.getSize());
                out.writeInt(s.getFlag());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (sigOut != null)
                {
                    try
                    {
                        sigOut.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Checked after both appends so compaction sees the new record in records and in .dat.
            if(removedBytes > maxBytes)
            {
                try
                {
                    compact();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the segment stored for the key.
     *
     * @param key
     * @return the stored bytes, or null if there are none
     */
    public final byte[] get(String key)
    {
        FileInputStream dataIn = null;
        synchronized(lock)
        {
            byte[] data = null;

            SegmentRecord s = index.get(key);

            if(s != null && s.getFlag() != 0)
            {
                try
                {
                    dataIn = appContext.openFileInput(baseName + ".dat");

                    data = new byte[s.getSize()];
                    dataIn.skip(s.getOffset());
                    dataIn.read(data, 0, s.getSize());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return null;
                }
                finally
                {
                    if (dataIn != null)
                    {
                        try
                        {
                            dataIn.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return data;
        }
    }

    /**
     * Looks up the total number of bytes stored within the Storage device
     *
     * @return How much is stored in this file
     */
    public final int getTotalBytes()
    {
        return totalBytes;
    }

    /**
     * Retrieves the keys in use within the storage device
     *
     * @return the live keys
     */
    public final String[] getKeys()
    {
        synchronized(lock)
        {
            String[] ret = new String[count];

            int i = 0;

            for(SegmentRecord s : records)
            {
                if(s.getFlag() != 0)
                {
                    ret[i] = s.getKey();
                    i++;
                }
            }

            return ret;
        }
    }

    /**
     * Number of live keys, read without the lock.
     */
    public final int getCount()
    {
        return count;
    }
}
