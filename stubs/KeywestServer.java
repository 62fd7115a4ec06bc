/*
 * Stand-in for the Keywest server, which can't be had here; it is not the real server.
 * Run as: java stubs/KeywestServer.java <port>
 * Listens on the loopback address, accepts clients one after another and prints each connect.
 * Prints every packet a client sends as hex bytes and sends the same bytes back.
 * Each line typed on standard input, hex bytes such as "02 05 07", goes to the client as one
 * packet; the line "close" closes the connection to the current client.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class KeywestServer
{
    private static volatile Socket client = null;

    public static void main(String[] args) throws IOException
    {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Stand-in Keywest server listening on " + server.getLocalSocketAddress());
        Thread console = new Thread(KeywestServer::readConsole, "Console");
        console.setDaemon(true);
        console.start();
        while (true) {
            try (Socket socket = server.accept())
            {
                client = socket;
                System.out.println("Client connected: " + socket.getRemoteSocketAddress());
                byte[] buffer = new byte[1024];
                int r;
                while ((r = socket.getInputStream().read(buffer)) != -1) {
                    StringBuilder hex = new StringBuilder();
                    for (int i = 0; i < r; i++) {
                        hex.append(String.format("%02x ", buffer[i]));
                    }
                    System.out.println("Received: " + hex.toString().trim());
                    socket.getOutputStream().write(buffer, 0, r);
                }
            }
            catch (IOException ex) {
                System.out.println("Connection ended: " + ex.getMessage());
            }
            System.out.println("Client gone; waiting for the next one");
        }
    }

    private static void readConsole()
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = readLine(in)) != null) {
            line = line.trim();
            Socket socket = client;
            try {
                if (line.isEmpty()) {
                    continue;
                }
                if (socket == null || socket.isClosed()) {
                    System.out.println("No client connected");
                }
                else if (line.equals("close")) {
                    socket.close();
                }
                else {
                    String[] parts = line.split("\\s+");
                    byte[] packet = new byte[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        packet[i] = (byte) Integer.parseInt(parts[i], 16);
                    }
                    socket.getOutputStream().write(packet);
                    System.out.println("Sent: " + line);
                }
            }
            catch (IOException | NumberFormatException ex) {
                System.out.println("Not done: " + ex.getMessage());
            }
        }
    }

    private static String readLine(BufferedReader in)
    {
        try {
            return in.readLine();
        }
        catch (IOException ex) {
            return null;
        }
    }
}
