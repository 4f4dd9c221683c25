/*
 * Opens one socket for FailoverConnection on its own thread and stores the socket and its wrapped
 * streams straight into the owner's fields. The owner polls connecting until it turns false, then
 * reads failed.
 */
package Platform.socket;

import app.io.CountingInput;
import app.io.PackedWriter;

final class ConnectTask implements Runnable
{
    final FailoverConnection owner;

    volatile boolean connecting;
    volatile boolean failed;
    
    private final String host;

    public ConnectTask(FailoverConnection owner, String host)
    {
        this.owner = owner;
        this.connecting = true;
        this.failed = false;
        this.host = host;

        try
        {
            Thread thread = new Thread(this);
            thread.start();
        }
        catch (Exception e)
        {
            // If the thread cannot start, both flags are set so the owner's wait loop ends at
            // once.
            failed = true;
            connecting = false;
        }
    }

    @Override
    public final void run()
    {
        try
        {
            owner.socket = FailoverConnection.openSocket(host);
            owner.socket.setTcpNoDelay(true);
            owner.input = new CountingInput(owner.socket.getInputStream());
            owner.output = new PackedWriter(owner.socket.getOutputStream());
        }
        catch (Exception e)
        {
            failed = true;
        }
        finally
        {
            // Cleared in every outcome so the owner stops polling.
            connecting = false;
        }
    }
}
