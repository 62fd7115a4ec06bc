/*
 * Command-line entry point that connects to the host and port given as its two arguments and
 * prints each block of bytes received from the server, wrapped in a KeywestPacket.
 */
package com.kw.connection;

import com.hsq.kw.packet.KeywestPacket;
import com.kw.connection.client.ResponseInterface;
import com.kw.connection.client.TCPClient;
import com.kw.connection.client.handler.AbstractResponseHandler;

public class Main
{

    public static void main(String[] args)
    {

        if (args.length != 2)
        {
            System.err.println("Invalid number of arguments");
            System.err.println("java -jar connectionlib <hostaddress> <port>");
            return;
        }

        // Integer.parseInt throws NumberFormatException for a non-numeric port, which ends main
        // before any connection is attempted.
        TCPClient client = new TCPClient(args[0], Integer.parseInt(args[1]));
        ResponseInterface response = new AbstractResponseHandler(client)
        {

            @Override
            public void responseReceived(byte[] response)
            {
                KeywestPacket packet = new KeywestPacket(response);
                System.out.println("Received packet" + packet);
            }

            @Override
            public void serverConnected()
            {

            }

            @Override
            public void serverDisconnected()
            {

            }
        };

        // initialize returns at once after starting the connection thread; from then on the helper
        // threads, not main, keep the program running.
        client.initialize(response);

    }
}
