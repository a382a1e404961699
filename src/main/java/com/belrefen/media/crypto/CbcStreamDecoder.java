/*
 * Turns a byte stream that arrives in chunks, each tagged with its source offset, into playable
 * bytes. The first dataStart bytes pass through and are kept in header. The next encryptedLength
 * bytes are AES-CBC decrypted, and bytes beyond them are XORed against the stored ciphertext. The
 * buffers are sized from the first length field decrypt sees, and readInto later serves header
 * plus decrypted bytes.
 */
package com.belrefen.media.crypto;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CBC模式数据解密
 * 
 * */
public final class CbcStreamDecoder {

	private byte[] key, iv;
	private byte[] cipherText, plainText;
	private byte[] header;

	private long headerValue, dataStart;
	private long encryptedEnd;
	/**
	 * Cipher region end rounded down to whole 16-byte blocks: with encryptedLength 100, alignedEnd
	 * is dataStart + 96, so the last 4 bytes skip CBC.
	 */
	private long alignedEnd; // 对齐到128后的偏移
	private int lastDecryptedCount;
	private int decryptedAvailable;
	private int encryptedLength;

	public CbcStreamDecoder(String key, String iv) {
		this.key = hexToBytes(key);
		this.iv = hexToBytes(iv);
	}

	private static final int hexNibble(char ch) {
		if (ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F') {
			// Letters keep their low four bits plus 9, so 'a' (0x61) and 'A' (0x41) both give 10;
			// digits give their own value.
			return (ch & 0xf) + 9;
		}
		return ch & 0xf;
	}

	private final int readBigEndianInt(byte[] data, long offset) {
		int at = (int) offset;
		// Big-endian: bytes 00 00 01 02 give 258.
		int ret = ((((((int) (data[(at + 0)]) & 0xff) << 8) | ((int) (data[(at + 1)]) & 0xff)) << 8) | ((int) (data[(at + 2)]) & 0xff)) << 8 | ((int) (data[(at + 3)]) & 0xff);
		return ret;
	}

	/** 16字节对齐在开头 在结尾的数据被忽略 */
	private final byte[] decryptBlocks(long offset, int srcLen) {
		// Offset moves down to its 16-byte boundary and the length is rounded down to whole
		// blocks: offset 20 with srcLen 30 gives start 16 and totalLen 32. The returned array
		// starts at that boundary and holds lastDecryptedCount valid bytes; a trailing partial
		// block is left undecrypted.
		lastDecryptedCount = 0;
		int appendix = (int) (offset & 0x0f);
		offset -= appendix;
		int totalLen = (srcLen + appendix) >> 4 << 4;
		byte[] seed = new byte[16];
		// In CBC each block is decrypted with the ciphertext block before it, so a later block
		// needs only that block in cipherText; block 0 uses iv.
		if (offset < 16) {
			System.arraycopy(iv, 0, seed, 0, 16);
		} else {
			System.arraycopy(cipherText, (int) offset - 16, seed, 0, 16);
		}
		Cipher cp;
		byte[] ret = null;
		try {
			ret = new byte[totalLen + 16];
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			IvParameterSpec ps = new IvParameterSpec(seed);
			cp = Cipher.getInstance("AES/CBC/NoPadding");
			cp.init(Cipher.DECRYPT_MODE, spec, ps);
			lastDecryptedCount = cp.doFinal(cipherText, (int) offset, totalLen, ret);
			System.arraycopy(ret, 0, plainText, (int) offset, lastDecryptedCount);
			decryptedAvailable = Math.max(decryptedAvailable, (int) offset + lastDecryptedCount);
		} catch (Exception e) {
			// lastDecryptedCount stays 0 here, so decrypt writes nothing for this range.
			ret = null;
		}
		return ret;
	}

	private static final byte[] hexToBytes(String src) {
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < src.length(); i += 2) {
			ret[i >> 1] = (byte) ((hexNibble(src.charAt(i)) << 4) | hexNibble(src.charAt(i + 1)));
		}
		return ret;
	}

	public final int readInto(byte[] buffer, int offset) {
		int amount = 0;
		// offset counts over header and then plainText; a read that starts inside the header
		// returns header bytes only. header stays null until decrypt sees a chunk starting below
		// offset 4.
		if (offset < header.length) {
			amount = Math.min(header.length - offset, buffer.length);
			System.arraycopy(header, offset, buffer, 0, amount);
		} else {
			offset -= header.length;
			amount = buffer.length;
			if (offset + amount > decryptedAvailable) {
				amount = decryptedAvailable - offset;
			}
			System.arraycopy(plainText, offset, buffer, 0, amount);
		}
		return amount;
	}

	public final boolean canRead(long offset, long available) {
		return offset < decryptedAvailable;
	}

	/** 参数表示下一批数据在源头加密数据的偏移 */
	public final byte[] decrypt(byte[] data, int length, long offset) {
		// Stages run in order on one chunk, each advancing offsetWritten, so offset +
		// offsetWritten is the source position of the next unread byte. A malformed length returns
		// what has been written so far.
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		int offsetWritten = 0;

		// 前4位表示包头长度值
		if (offset < 4) {
			if (length < 4 || length > data.length) {
				return bais.toByteArray();
			}
			headerValue = readBigEndianInt(data, 0);
			if (headerValue < 0 || headerValue + 4 > length) {
				return bais.toByteArray();
			}
			dataStart = headerValue + 4;
			if (header == null) {
				header = new byte[(int) dataStart];
				System.arraycopy(data, 0, header, 0, (int) dataStart);
			}
			bais.write(data, offsetWritten, (int) headerValue);
			offsetWritten += headerValue;
		}

		// 第二段的前4个字节表示加密文件长度加4
		if (offsetWritten + offset < dataStart) {
			if (offsetWritten + 4 > length || length > data.length) {
				return bais.toByteArray();
			}
			int declaredLength = readBigEndianInt(data, offsetWritten) - 4;
			// Buffers are sized once, so a later chunk declaring another length is rejected.
			if (declaredLength < 0 || (cipherText != null && cipherText.length != declaredLength)) {
				return bais.toByteArray();
			}
			encryptedLength = declaredLength;
			encryptedEnd = dataStart + encryptedLength;
			alignedEnd = dataStart + ((encryptedLength >> 4) << 4);
			if (cipherText == null) {
				cipherText = new byte[encryptedLength];
				plainText = new byte[encryptedLength];
				decryptedAvailable = 0;
			}
			bais.write(data, offsetWritten, 4);
			offsetWritten += 4;
		}

		// 128对齐部分 只要缓存被填满过 就能解密
		if (offsetWritten + offset < alignedEnd && offsetWritten < length) {
			int srcEndIndex = (int) (offsetWritten + offset + (length - offsetWritten));
			int destLength = srcEndIndex < alignedEnd ? (int) (srcEndIndex - (offsetWritten + offset)) : (int) (alignedEnd - (offsetWritten + offset));
			long contentIndex = offsetWritten + offset - dataStart;
			byte[] buf;
			if (contentIndex + destLength > decryptedAvailable) {
				System.arraycopy(data, offsetWritten, cipherText, (int) contentIndex, destLength);
				offsetWritten += destLength;
				buf = decryptBlocks(contentIndex, destLength);
			} else {
				buf = new byte[destLength];
				System.arraycopy(plainText, (int) contentIndex, buf, 0, destLength);
				lastDecryptedCount = destLength;
				offsetWritten += destLength;
			}
			if (lastDecryptedCount > 0) {
				bais.write(buf, 0, lastDecryptedCount);
			}
		}

		// 直接拷贝
		if (offsetWritten + offset < encryptedEnd && offsetWritten < length) {
			// The sub-block tail between alignedEnd and encryptedEnd passes through unchanged and
			// is stored in both buffers.
			int direction = (int) Math.min(encryptedEnd - (offsetWritten + offset), length - offsetWritten);
			System.arraycopy(data, offsetWritten, cipherText, (int) (offsetWritten + offset - dataStart), direction);
			System.arraycopy(data, offsetWritten, plainText, (int) (offsetWritten + offset - dataStart), direction);
			decryptedAvailable = Math.max(decryptedAvailable, (int) (offsetWritten + offset - dataStart) + direction);
			bais.write(data, offsetWritten, direction);
			offsetWritten += direction;
		}

		// 逐字节解密
		if (offsetWritten + offset >= encryptedEnd && offsetWritten < length && encryptedLength > 0) {
			// Beyond the cipher region each byte is XORed with the complement of cipherText,
			// cycling through it: at encryptedEnd + encryptedLength + 3 the index is 3.
			int i = (int) ((offsetWritten + offset - encryptedEnd) % encryptedLength);
			for (; offsetWritten < length; ++offsetWritten) {
				int ret = data[offsetWritten] ^ (~cipherText[i]);
				if (++i >= encryptedLength) {
					i = 0;
				}
				bais.write(ret);
			}
		}

		return bais.toByteArray();
	}
}
