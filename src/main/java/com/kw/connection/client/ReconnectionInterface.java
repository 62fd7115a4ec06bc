/*
 * Contract for starting the background loop that connects a client.
 */
package com.kw.connection.client;

public interface ReconnectionInterface
{
    public void start();
}
