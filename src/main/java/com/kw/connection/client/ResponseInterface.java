/*
 * Callbacks a client fires on connect, on disconnect and for each block of received bytes.
 */
package com.kw.connection.client;

public interface ResponseInterface
{
    public void serverConnected();

    public void serverDisconnected();

    public void responseReceived(byte[] response);
}
