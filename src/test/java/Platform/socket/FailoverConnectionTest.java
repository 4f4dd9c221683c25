/*
 * Checks that a FailoverConnection tries its hosts in order and that a later connection starts
 * from the host that last worked. The first host is a port that was just freed, so connecting
 * there fails and the connection moves on to the second, listening host. awaitConnected polls for
 * the link for up to about five seconds. SegmentStore is given the application context before any
 * connection is made.
 */
package Platform.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Platform.storage.SegmentStore;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FailoverConnectionTest {

	private static void awaitConnected(FailoverConnection connection) throws InterruptedException {
		connection.connect();
		// Polls at most 500 times, 10 ms apart, and stops as soon as the link is up.
		for (int i = 0; i < 500 && !connection.isConnected(); i++) Thread.sleep(10);
	}

	@Test
	public void triesHostsInTurnAndRemembersTheWorkingOne() throws Exception {
		SegmentStore.setContext(RuntimeEnvironment.getApplication());
		// Opening and closing a socket on port 0 yields a free port with nothing listening on it.
		ServerSocket first = new ServerSocket(0);
		int firstPort = first.getLocalPort();
		first.close();
		String[] hosts = { "socket://localhost:" + firstPort, null };
		try (ServerSocket second = new ServerSocket(0)) {
			second.setSoTimeout(5000);
			hosts[1] = "socket://localhost:" + second.getLocalPort();
			FailoverConnection connection = new FailoverConnection('t', hosts);
			awaitConnected(connection);
			assertTrue(connection.isConnected());
			// Accepting shows that the connection really reached the second host.
			second.accept().close();
			connection.disconnect();

			// the first host is up again, but a new connection starts with the one that worked
			try (ServerSocket firstAgain = new ServerSocket(firstPort)) {
				// With a 300 ms timeout, the accept below throws SocketTimeoutException if nothing
				// connects to the first host, which is the expected outcome.
				firstAgain.setSoTimeout(300);
				FailoverConnection next = new FailoverConnection('t', hosts);
				awaitConnected(next);
				assertTrue(next.isConnected());
				try (Socket accepted = second.accept()) {
					assertEquals(second.getLocalPort(), accepted.getLocalPort());
				}
				try {
					firstAgain.accept().close();
					fail("the first host was tried first");
				} catch (SocketTimeoutException expected) {
				}
				next.disconnect();
			}
		}
	}
}
