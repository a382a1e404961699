/*
 * Returns the 32-character lowercase hex MD5 of a string's bytes in the platform default charset,
 * or an empty string if MD5 is unavailable.
 */
package com.belrefen.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("unused")
public class Md5Utils
{
	public static String md5(String strOld)
	{
		String strNew = new String();
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(strOld.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++)
			{
				i = b[offset];
				// Byte -1 becomes 255 ("ff"), and values below 16 get a leading zero, so 10 gives
				// "0a".
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			strNew = buf.toString();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();

		}
		return strNew;
	}
}
