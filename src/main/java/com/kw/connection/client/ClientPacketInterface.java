/*
 * Contract for starting the reader that delivers incoming server bytes.
 */
package com.kw.connection.client;

public interface ClientPacketInterface
{
    public void start();
}
