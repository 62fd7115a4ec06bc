/*
 * Drives the TCP client against a real loopback server socket. The tests cover connecting and
 * sending, delivery of each server packet, reconnecting after the server drops the link, staying
 * down once closing is set, and refusing to work before initialisation. Callbacks may come from
 * threads other than the test's, so Recorder turns them into semaphores and a queue the test waits
 * on with timeouts. Every new connection is expected to open with the packet 1,1,1.
 */
package com.kw.connection.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TCPClientTest
{
    /**
     * Records the client's callbacks so the test can wait for them.
     */
    static class Recorder implements ResponseInterface
    {
        /**
         * Each connect callback adds a permit; starting at zero makes tryAcquire wait for the
         * first one.
         */
        Semaphore connected = new Semaphore(0);

        Semaphore disconnected = new Semaphore(0);

        /**
         * The unbounded queue lets the callback add without blocking, while poll waits with a
         * timeout.
         */
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

        @Override
        public void serverConnected()
        {
            connected.release();
        }

        @Override
        public void serverDisconnected()
        {
            disconnected.release();
        }

        @Override
        public void responseReceived(byte[] response)
        {
            received.add(response);
        }
    }

    /**
     * A 6-second accept timeout makes a client that never connects fail the test rather than hang
     * it.
     */
    private static ServerSocket listen() throws IOException
    {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server.setSoTimeout(6000);
        return server;
    }

    /**
     * Reads exactly the 1,1,1 packet expected at the start of each connection, with a 5-second
     * read timeout.
     */
    private static void readFirstPacket(Socket socket) throws IOException
    {
        socket.setSoTimeout(5000);
        assertArrayEquals(new byte[] { 1, 1, 1 }, socket.getInputStream().readNBytes(3));
    }

    /**
     * Takes the client's connection and its first packet, then ends its side as a leaving server
     * does; the client must close the lost connection in turn.
     */
    private static void acceptAndDrop(ServerSocket server, Recorder recorder) throws Exception
    {
        try (Socket socket = server.accept())
        {
            readFirstPacket(socket);
            // Shutting down output sends end-of-stream to the client while this side can still
            // read.
            socket.shutdownOutput();
            assertTrue(recorder.disconnected.tryAcquire(5, TimeUnit.SECONDS));
            // A read of -1 shows the client has closed its end of the dropped connection.
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    void handsEveryServerPacketToTheResponseHandler() throws Exception
    {
        try (ServerSocket server = listen())
        {
            TCPClient client = new TCPClient("127.0.0.1", server.getLocalPort());
            Recorder recorder = new Recorder();
            client.initialize(recorder);
            try (Socket socket = server.accept())
            {
                assertTrue(recorder.connected.tryAcquire(5, TimeUnit.SECONDS));
                // send is expected to return true once the connection is up; the server then reads
                // those same three bytes.
                assertTrue(client.send(new byte[] { 4, 4, 4 }));
                socket.setSoTimeout(5000);
                assertArrayEquals(new byte[] { 4, 4, 4 }, socket.getInputStream().readNBytes(3));
                for (byte[] packet : new byte[][] { { 2, 5, 7 }, { 3, 4, 9 } }) {
                    socket.getOutputStream().write(packet);
                    // poll returns null on timeout, so a packet that never arrives fails the array
                    // comparison.
                    byte[] response = recorder.received.poll(5, TimeUnit.SECONDS);
                    assertArrayEquals(packet, response);
                }
                // Set before the sockets close so the client does not reconnect after the test, as
                // the closing test checks.
                client.setCloseClient(true);
            }
        }
    }

    @Test
    void reconnectsAfterTheServerClosesTheConnection() throws Exception
    {
        try (ServerSocket server = listen())
        {
            TCPClient client = new TCPClient("127.0.0.1", server.getLocalPort());
            Recorder recorder = new Recorder();
            client.initialize(recorder);
            acceptAndDrop(server, recorder);
            // The second accept only succeeds if the client reconnects to the same port after the
            // drop.
            try (Socket socket = server.accept())
            {
                readFirstPacket(socket);
                client.setCloseClient(true);
            }
        }
    }

    @Test
    void staysClosedAfterSetCloseClient() throws Exception
    {
        try (ServerSocket server = listen())
        {
            TCPClient client = new TCPClient("127.0.0.1", server.getLocalPort());
            Recorder recorder = new Recorder();
            // Set before initialize, yet the client still makes its first connection; only
            // reconnecting after the drop is expected to stop.
            client.setCloseClient(true);
            client.initialize(recorder);
            acceptAndDrop(server, recorder);
            server.setSoTimeout(4000);
            // Four seconds with no new connection shows the client did not come back.
            assertThrows(SocketTimeoutException.class, server::accept);
            assertFalse(client.isConnected());
        }
    }

    @Test
    void refusesToWorkWithoutAConnection() throws Exception
    {
        // The port comes from a socket that is then closed, so nothing listens there and connects
        // are refused.
        int port;
        try (ServerSocket server = listen())
        {
            port = server.getLocalPort();
        }
        TCPClient client = new TCPClient("127.0.0.1", port);
        // connect before initialize is expected to throw with exactly this message.
        Exception ex = assertThrows(Exception.class, client::connect);
        assertEquals("Client not initialised. call initialize()", ex.getMessage());
        // Without a connection, send is expected to return false.
        assertFalse(client.send(new byte[] { 1, 1, 1 }));

        // Three refused attempts, one second apart, then no more.
        Recorder recorder = new Recorder();
        client.initialize(recorder);
        // 3.5 seconds covers three attempts one second apart.
        Thread.sleep(3500);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()))
        {
            server.setSoTimeout(1500);
            // Listening again on the same port and getting no connection for 1.5 seconds shows the
            // client stopped retrying.
            assertThrows(SocketTimeoutException.class, server::accept);
        }
        assertFalse(client.isConnected());
        // No permits means serverConnected was never called during the failed attempts.
        assertEquals(0, recorder.connected.availablePermits());
    }
}
