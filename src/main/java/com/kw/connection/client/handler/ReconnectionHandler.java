/*
 * Tries to connect a TCPClient on a background thread, pausing before each attempt and giving up
 * after a fixed number of attempts. A successful connect is followed by clientConnected, which
 * sets connected and ends the loop; a failure is logged and the next attempt follows.
 */
package com.kw.connection.client.handler;

import com.kw.connection.client.ReconnectionInterface;
import com.kw.connection.client.TCPClient;

public class ReconnectionHandler implements Runnable, ReconnectionInterface
{
    /**
     * Attempts left, decremented after each attempt whether it succeeded or not. Starting at 3
     * with a 1000 ms pause, at most three attempts are made, roughly 1, 2 and 3 seconds after
     * start.
     */
    private int retries = 3;

    /**
     * Only numbers the retry message, starting at 1.
     */
    private int count = 1;

    /**
     * Pause in milliseconds before each attempt, the first included.
     */
    private int retryTimeout = 1000;

    private TCPClient client = null;

    public ReconnectionHandler(TCPClient client)
    {
        this.client = client;
    }

    @Override
    public void run()
    {
        if (client != null) {
            System.out.println("Trying to establish connection:" + client);

            while (!client.isConnected()) {
                if (retries == 0) {

                    System.err.println("Unable to establish connection. Max retry reached " + retries);

                    return;
                }

                try {
                    Thread.sleep(retryTimeout);
                }
                catch (InterruptedException ex) {
                }

                // Rechecked after the sleep; if the client already reports connected, no attempt
                // is made and no retry is used.
                if (!client.isConnected()) {
                    try {
                        client.connect();
                        client.clientConnected();
                    }
                    catch (Exception ex) {
                        System.err.println("Failed to establish connection: " + ex.getMessage());
                        System.out.println("retrying attempt " + count++);
                    }
                    retries--;
                }
            }
        }
    }

    @Override
    public void start()
    {
        new Thread(this, "Connection Handler").start();
    }
}
