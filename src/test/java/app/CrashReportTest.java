/*
 * Checks CrashReport's log. The same exception logged twice reads back as one full entry and a
 * short "R " entry, and reading deletes the log, so a second read returns null.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void logIsWrittenThenReadBackOnceAndARepeatIsShortened() throws Exception {
		// what earlier tests logged goes first
		CrashReport.readAndDeleteLog();
		RuntimeException crash = new RuntimeException("boom");
		CrashReport.logger.logException(crash);
		CrashReport.logger.logException(crash);

		// Entries are read with readUTF, so each one is a length-prefixed modified UTF-8 string.
		DataInputStream log = new DataInputStream(new ByteArrayInputStream(CrashReport.readAndDeleteLog()));
		String first = log.readUTF();
		assertTrue(first.contains("boom"));
		assertTrue(first.contains("RuntimeException"));
		// The repeated exception is kept only as "R ".
		assertEquals("R ", log.readUTF());
		assertNull(CrashReport.readAndDeleteLog());
	}
}
