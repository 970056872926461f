package com.dratelio.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client of one server over one socket, with buffered streams on it. The input stream
 * supports mark and reset.
 */
public class NetworkClient {
    protected Socket serverSocket = null;
    protected InputStream serverInput;
    protected OutputStream serverOutput;

    /**
     * Closes any current connection first.
     */
    public void openServer(String host, int port) throws IOException {
	if (serverSocket != null) 
	    closeServer();
	serverSocket = new Socket(host, port);
	openStreams();
    }

    protected void openStreams() throws IOException {
	serverOutput = new BufferedOutputStream(serverSocket.getOutputStream());
	serverInput = new BufferedInputStream(serverSocket.getInputStream());
    }

    public void closeServer() throws IOException {
	Socket s = serverSocket;
	serverSocket = null;
	serverInput = null;
	serverOutput = null;
	if (s != null) 
	    s.close();
    }
}
