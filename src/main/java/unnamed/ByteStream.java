/*
 * Encodes and decodes values in one shared static byte array at a shared static cursor. Callers
 * set both before each series of calls, and every call advances position by the bytes it handles.
 * Integers are big-endian and strings are a two-byte length followed by one byte per character, so
 * reads must follow the order of the writes.
 */
package unnamed;

public final class ByteStream
{
	public static byte[] buffer;
	public static int position;

	public static final void writeBoolean(boolean value)
	{
		buffer[position++] = value ? (byte) 1 : 0;
	}

	public static final void writeByte(byte value)
	{
		buffer[position++] = value;
	}

	public static final void writeInt(int value)
	{
		buffer[position++] = (byte) (value >>> 24);
		buffer[position++] = (byte) (value >>> 16);
		buffer[position++] = (byte) (value >>> 8);
		buffer[position++] = (byte) (value >>> 0);
	}

	public static final void writeString(String value)
	{
		int count, i;
		char ch;
		byte output;
		// The length passes through a short cast and goes out high byte first, as the two bytes
		// readShort joins back.
		count = (short) value.length();
		buffer[position++] = (byte) (count >>> 8);
		buffer[position++] = (byte) (count >>> 0);
		output = 0;
		i = 0;
		for (i = 0; i < count; i++)
		{
			// characters outside Latin-1 are written as spaces
			if ((ch = value.charAt(i)) > 0 && ch < 256)
			{
				output = (byte) ch;
			}
			else
				output = 32;
			buffer[position++] = output;
		}
	}

	public static final boolean readBoolean()
	{
		if (buffer[position++] == 0)
			return false;
		return true;
	}

	public static final byte readByte()
	{
		return buffer[position++];
	}

	public static final short readShort()
	{
		// Masking each byte with 255 drops its sign before shifting, and the final cast restores a
		// sign, so bytes 0xFF 0xFE read as -2.
		return (short) (((buffer[position++] & 255) << 8) + ((buffer[position++] & 255) << 0));
	}

	public static final int readInt()
	{
		return ((buffer[position++] & 255) << 24)
				+ ((buffer[position++] & 255) << 16) + ((buffer[position++] & 255) << 8)
				+ ((buffer[position++] & 255) << 0);
	}

	public static final String readString()
	{
		short len;
		String value;
		len = readShort();
		// Each byte is one Latin-1 character, as writeString wrote it; position moves past them.
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
			chars[i] = (char) (buffer[position + i] & 255);
		value = new String(chars);
		position += len;
		return value;
	}
};
