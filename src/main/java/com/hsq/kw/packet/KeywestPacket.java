package com.hsq.kw.packet;

/**
 * A Keywest packet: three one-byte fields, sent and read in this order.
 */
public class KeywestPacket
{
    private byte first;

    private byte second;

    private byte third;

    public KeywestPacket(byte first, byte second, byte third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Reads the first three bytes; the rest of the buffer is not part of the packet.
     */
    public KeywestPacket(byte[] bytes)
    {
        this(bytes[0], bytes[1], bytes[2]);
    }

    public byte[] toByteArray()
    {
        return new byte[] { first, second, third };
    }

    @Override
    public String toString()
    {
        return " [" + first + ", " + second + ", " + third + "]";
    }
}
