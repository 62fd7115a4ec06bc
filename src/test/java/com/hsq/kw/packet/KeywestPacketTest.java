/*
 * Checks that a packet's three bytes round-trip: they are written in field order, copied to the
 * head of a larger zeroed buffer and read back by the array constructor, which ignores the
 * remaining bytes.
 */
package com.hsq.kw.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class KeywestPacketTest
{
    @Test
    void readsItsOwnBytesBackFromAFullReadBuffer()
    {
        KeywestPacket sent = new KeywestPacket((byte) 2, (byte) 5, (byte) 7);
        assertArrayEquals(new byte[] { 2, 5, 7 }, sent.toByteArray());

        byte[] buffer = new byte[1024];
        System.arraycopy(sent.toByteArray(), 0, buffer, 0, 3);
        assertEquals(sent.toString(), new KeywestPacket(buffer).toString());
        // The same bytes in another order must print differently, so field order matters.
        assertNotEquals(sent.toString(), new KeywestPacket((byte) 2, (byte) 7, (byte) 5).toString());
    }
}
