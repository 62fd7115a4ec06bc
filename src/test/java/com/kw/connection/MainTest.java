/*
 * Runs the command-line entry point against a listening loopback socket on a free port. One test
 * passes three arguments and expects a usage line on standard error and no connection. The other
 * passes host and port, expects the opening packet 1,1,1, answers with 2,5,7 and expects that
 * packet printed on standard output. Each test swaps a standard stream for a capture buffer and
 * restores it in finally.
 */
package com.kw.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hsq.kw.packet.KeywestPacket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.Test;

class MainTest
{
    @Test
    void printsUsageAndConnectsNowhereOnWrongArguments() throws Exception
    {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, so tests don't collide on a fixed one.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            // The redirect must be in place before main runs, or the usage text goes to the real
            // console.
            System.setErr(new PrintStream(captured, true));
            Main.main(new String[] { "127.0.0.1", "" + server.getLocalPort(), "extra" });
            assertTrue(captured.toString().contains("java -jar connectionlib <hostaddress> <port>"));
            server.setSoTimeout(1500);
            // An accept that times out after 1.5 seconds is the evidence that the wrong arguments
            // led to no connection attempt.
            assertThrows(SocketTimeoutException.class, server::accept);
        }
        finally {
            System.setErr(err);
        }
    }

    @Test
    void printsThePacketTheServerSends() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
        {
            System.setOut(new PrintStream(captured, true));
            // Without an accept timeout a client that never connects would hang the test instead
            // of failing it.
            server.setSoTimeout(5000);
            Main.main(new String[] { "127.0.0.1", "" + server.getLocalPort() });
            try (Socket socket = server.accept())
            {
                socket.setSoTimeout(5000);
                assertArrayEquals(new byte[] { 1, 1, 1 }, socket.getInputStream().readNBytes(3));
                socket.getOutputStream().write(new byte[] { 2, 5, 7 });
                // KeywestPacket.toString starts with a space, so the expected text is "Received
                // packet [2, 5, 7]".
                String expected = "Received packet" + new KeywestPacket((byte) 2, (byte) 5, (byte) 7);
                // The line may be printed some time after the write, so this polls up to 50 times
                // at 100 ms, about 5 seconds.
                for (int i = 0; i < 50 && !captured.toString().contains(expected); i++) {
                    Thread.sleep(100);
                }
                // The captured output is the failure message, showing what was printed instead.
                assertTrue(captured.toString().contains(expected), captured.toString());
            }
        }
        finally {
            System.setOut(out);
        }
    }
}
