/*
 * Transport over one TCP socket whose connection is opened on a background thread. connect starts
 * run only when no run is in progress and nothing is connected. run resolves the host string,
 * opens the socket and wraps its streams, while disconnect closes and clears them and notifies the
 * CloseListener. The lock object keeps run and disconnect from touching the socket fields at the
 * same time, and failed reports the last attempt until clearFailed resets it.
 */
package Platform.socket;

import app.transport.Transport;

import app.io.CountingInput;
import app.io.PackedWriter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketConnection extends Transport implements Runnable
{

    protected Socket socket = null;
    protected Thread thread = null;	    // подключение в фоновом потоке
    
    protected boolean failed = false;
    protected final Object lock = new Object();

    public CloseListener listener = null;

    protected SocketConnection()
    {
    }
    private String host = null;


    // смена адреса подключения
    public void setHost(String newHost)
    {

        // An unchanged host keeps the connection; a new one drops it, and a later connect opens
        // the new address.
        if (this.host == null || !this.host.equals(newHost)) // смена линка на новый 
        {
            host = newHost;
            disconnect();	// для переподключения через run
        }
    }

    protected static Socket openSocket(String host) throws IOException
    {

        // The first nine characters are skipped, the name runs to the next colon and the rest is
        // the port, e.g. nine characters followed by example.org:443 give example.org and 443.
        // With no colon, substring throws.
        int colon = host.indexOf(":", 9);
        String realHost = host.substring(9, colon);
        int port = Integer.parseInt(host.substring(colon + 1));

        InetAddress addr = resolveHost(realHost);
        
        System.out.println("conect(host,port,InetAddress)="+realHost + " | " + port + " | " + addr.toString());

        return new Socket(addr, port);
    }

    private static InetAddress resolveHost(String name) throws UnknownHostException
    {
        try
        {
            InetAddress[] res = InetAddress.getAllByName(name);
            // The last of the resolved addresses is used.
            return res[res.length - 1];
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            // Fallback lookup; if it fails too, its exception propagates.
            return InetAddress.getByName(name);
        }
    }

    @Override
    public final boolean isConnected()
    {
        return (socket != null && input != null && output != null);
    }

    @Override
    public synchronized final void disconnect()
    {
        synchronized (lock)
        {
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (IOException e)
            {
            }
            finally
            {
                socket = null;
                input = null;
                output = null;
                if (listener != null)
                {
                    listener.onClosed();
                }
            }
        }
    }

    public synchronized final void connect()
    {
        // When run ends, its finally clears thread so a new attempt can start.
        if (thread == null && !isConnected())
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final boolean isFailed()
    {
        return failed;
    }

    public final void clearFailed()
    {
        failed = false;
    }

    @Override
    public void run()	// фактически подключение
    {
        try
        {
            if (host == null)
            {
                return;
            }
            disconnect();
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
            }
            synchronized (lock)
            {
                socket = openSocket(host);
                input = new CountingInput(socket.getInputStream());
                output = new PackedWriter(socket.getOutputStream());
                failed = false;
            }
        }
        catch (IOException e)
        {
            // Only IOException marks failure; errors such as a malformed port escape the thread,
            // though finally still clears thread.
            e.printStackTrace();
            failed = true;	// error
            disconnect();
        }
        finally
        {
            thread = null;
        }
    }

    @Override
    public String toString()
    {
        return "CLASS{106}";
    }
}
