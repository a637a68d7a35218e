/*
 * Implements the RC4 stream cipher: the constructor runs key scheduling over a 256-byte
 * permutation, and rc4 XORs the input with the keystream. The state persists across calls, so each
 * call continues the keystream; decrypting needs an instance built from the same key and advanced
 * to the same position.
 */
package com.zalvovan.util;

public class RC4 
{
	private byte[] state = new byte[256];
	private int x;
	private int y;

	public RC4(String key) throws NullPointerException
	{
		// Converts with the platform default charset; a null key throws here, before the array
		// check.
		this(key.getBytes());
	}

	public RC4(byte[] key) throws NullPointerException
	{
		int i = 0;

		for (i = 0; i < 256; i++)
		{
			state[i] = (byte) i;
		}

		x = 0;
		y = 0;

		int j = 0;
		int k = 0;

		/*
		 * key is illegal
		 */
		
		if (key == null || key.length == 0)
		{
			throw new NullPointerException();
		}

		for (i = 0; i < 256; i++)
		{
			// The key index k cycles through the key, 0, 1, 2, 0 and so on for a 3-byte key, while
			// j accumulates modulo 256.
			j = (key[k] & 0xFF) + (state[i] & 0xFF) + j & 0xFF;
			byte temp = state[i];
			state[i] = state[j];
			state[j] = temp;
			k++;
			k %= key.length;
		}
	}

	public byte[] rc4(String message) 
	{
		if (message == null)
		{
			return null;            
		}
		
		byte[] buffer = message.getBytes();
		
		return rc4(buffer);
	}
	
	public byte[] rc4(byte[] buffer) 
	{
		if (buffer == null)
		{
			return null;
		}

		byte[] outputbuffer = new byte[buffer.length];

		for (int inputindex = 0; inputindex < buffer.length; inputindex++)
		{
			x = x + 1 & 0xFF;
			y = (state[x] & 0xFF) + y & 0xFF;

			byte temp = state[x];
			state[x] = state[y];
			state[y] = temp;

			int statexy = (state[x] & 0xFF) + (state[y] & 0xFF) & 0xFF;

			byte keybyte = state[statexy];

			outputbuffer[inputindex] = (byte) (keybyte ^ buffer[inputindex]);
		}

		return outputbuffer;
	}
}
