/*
 * Holds one socket connection to a host and port and drives its lifecycle through helper threads.
 * initialize stores the response callbacks and starts a ReconnectionHandler thread, which calls
 * connect and then clientConnected; clientConnected starts a ClientPacketHandler thread that reads
 * the socket. When that reader reaches end of stream or an error, it calls clientDisconnected,
 * which closes the socket, waits and calls initialize again unless closeClient is set. The
 * connected flag is shared across these threads and gates sending and both loops.
 */
package com.kw.connection.client;

import com.hsq.kw.packet.KeywestPacket;
import com.kw.connection.client.handler.ClientPacketHandler;
import com.kw.connection.client.handler.ReconnectionHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TCPClient
{
    /**
     * Loop condition for both helper threads and the gate checked by send; written by the connect
     * path and by clientDisconnected.
     */
    private boolean connected = false;

    /**
     * Set by initialize and cleared on disconnect; connect throws while it is false.
     */
    private boolean initilized = false;

    /**
     * When true, clientDisconnected stops after closing the socket instead of starting another
     * connection round.
     */
    private boolean closeClient = false;

    private String host;

    private int port;

    private Socket socket = null;

    private DataOutputStream dos = null;

    private ReconnectionInterface reconnctionHandler;

    private ResponseInterface responseHandler = null;

    private ClientPacketInterface clientPacketHandler = null;

    public TCPClient()
    {
        host = "localhost";
        port = 9871;
    }

    public TCPClient(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    /**
     * Same as the (host, port) constructor with the arguments in the other order.
     */
    public TCPClient(int port, String host)
    {
        this.host = host;
        this.port = port;
    }

    /**
     * Each call creates and starts a fresh ReconnectionHandler with its own retry count, and
     * returns true at once without waiting for a connection.
     */
    public boolean initialize(ResponseInterface handler)
    {
        responseHandler = handler;
        reconnctionHandler = new ReconnectionHandler(this);
        reconnctionHandler.start();

        initilized = true;
        return initilized;
    }

    /**
     * Returns false without writing while not connected; dos is set only by connect.
     */
    public boolean send(byte[] request) throws IOException
    {
        if (connected) {
            dos.write(request);
            dos.flush();
            return true;
        }
        return false;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }

    /**
     * Opens the socket and both streams and builds, but does not start, the packet reader. If new
     * Socket fails, the exception propagates before connected is set.
     */
    public boolean connect() throws Exception
    {
        if (initilized) {
            // connect here

            socket = new Socket(host, port);

            dos = new DataOutputStream(socket.getOutputStream());

            DataInputStream dis = new DataInputStream(socket.getInputStream());

            // create client packet handler; it is started in clientConnected()
            clientPacketHandler = new ClientPacketHandler(this, responseHandler, dis);

            connected = true;
            return connected;
        }
        else {
            connected = false;
            throw new Exception("Client not initialised. call initialize()");
        }
    }

    public void clientDisconnected()
    {
        connected = false;
        // Cleared so that connect throws until initialize runs again.
        initilized = false;
        // call responsehandler
        responseHandler.serverDisconnected();

        // Runs on the reader thread, which stays blocked through the two-second wait below and the
        // following initialize call.
        System.out.println("Client disconnected from server " + socket.getRemoteSocketAddress());
        System.out.println("Trying to reconnect to server after 2 secs");

        try {
            // close the lost connection and its streams; connect() opens a new one
            socket.close();
        }
        catch (IOException ex) {
        }

        try {
            // wait for 2 secs for reconnection attempt
            Thread.sleep(2000L);
        }
        catch (InterruptedException ex) {
        }

        // With closeClient set, no connection thread is started, so the client stays disconnected.
        if (!closeClient) {
            this.initialize(responseHandler);
        }

    }

    /**
     * Called by the reconnection thread after connect succeeds: it starts reading, notifies the
     * handler, and after two seconds sends a fixed initial KeywestPacket. A send failure is only
     * printed.
     */
    public void clientConnected()
    {
        connected = true;
        // call packet handler helper
        clientPacketHandler.start();
        // call responsehandler
        responseHandler.serverConnected();
        try {
            Thread.sleep(2000L);
            KeywestPacket packet = new KeywestPacket((byte) 0x01, (byte) 0x01, (byte) 0x01);
            send(packet.toByteArray());
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set before a disconnect to stop automatic reconnection; it does not close the current
     * socket.
     */
    public void setCloseClient(boolean close)
    {
        closeClient = close;
    }

    public boolean getCloseClient()
    {
        return closeClient;
    }

    @Override
    public String toString()
    {
        return "Connection details : host " + host + " port:" + port + " connected: " + connected;
    }
}
