/*
 * Base for ResponseInterface implementations that keeps the TCPClient they belong to; subclasses
 * supply all three callbacks.
 */
package com.kw.connection.client.handler;

import com.kw.connection.client.ResponseInterface;
import com.kw.connection.client.TCPClient;

public abstract class AbstractResponseHandler implements ResponseInterface
{
    private TCPClient client = null;

    public AbstractResponseHandler(TCPClient client)
    {
        this.client = client;
    }

}
