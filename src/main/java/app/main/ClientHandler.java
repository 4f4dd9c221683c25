package app.main;

import app.io.DataReader;
import app.message.Node2;
import app.protocol.BaseAdapter;

import java.io.IOException;

/**
 * The client's message adapter (adapter 0): each frame from the server holds one message, handed to the controller;
 * dispatchMessage sends a message to the server.
 */
public final class ClientHandler extends BaseAdapter {

	@Override
	protected final void handleMessage(byte[] data, DataReader reader) throws IOException {
		// Only queued here; GameController handles the message on the render thread in its next
		// frame.
		GameController.instance.receive(new Node2(reader));
	}

	public final void dispatchMessage(Node2 message) throws IOException {
		xConnection.send(this, message);
	}
}
