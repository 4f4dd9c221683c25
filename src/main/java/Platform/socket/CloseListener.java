/*
 * Notified by SocketConnection.disconnect on every call, even when no socket was open.
 */
package Platform.socket;

// для SocketConnection
public interface CloseListener
{
    public void onClosed();
}
