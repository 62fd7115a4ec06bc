/*
 * Reads the client's socket input on its own thread and passes each chunk read to the response
 * handler. The loop runs while the client reports connected. On end of stream or an I/O error it
 * hands control to clientDisconnected, which clears the flag and so ends the loop.
 */
package com.kw.connection.client.handler;

import com.kw.connection.client.ClientPacketInterface;
import com.kw.connection.client.ResponseInterface;
import com.kw.connection.client.TCPClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class ClientPacketHandler implements ClientPacketInterface, Runnable
{
    private TCPClient client = null;

    private DataInputStream inputStream = null;

    private ResponseInterface responseHandler = null;

    public ClientPacketHandler(TCPClient client, ResponseInterface handler, DataInputStream stream)
    {
        this.client = client;
        inputStream = stream;
        responseHandler = handler;
    }

    @Override
    public void run()
    {
        while (client.isConnected()) {
            // Each read fills at most 1024 bytes and no framing is applied, so one server message
            // may arrive as several callbacks, or several messages as one.
            byte[] messageByte = new byte[1024];
            try
            {
                int r;

                // read returns -1 at end of stream: the server has gone, as on a read error.
                if ((r = inputStream.read(messageByte)) != -1) {
                    // send the bytes read to the handler
                    responseHandler.responseReceived(Arrays.copyOf(messageByte, r));
                }
                else {
                    // clientDisconnected returns only after its two-second wait and after starting
                    // the next connection thread.
                    client.clientDisconnected();
                }
            }
            catch (IOException ex) {
                client.clientDisconnected();
            }
        }
    }

    @Override
    public void start()
    {
        // Each call starts another reader thread on the same stream.
        new Thread(this, "Packet Handler").start();
    }

}
