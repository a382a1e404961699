/*
 * Computes the SHA-1 digest of a whole byte array in one call. digest resets hash to the initial
 * values, pads the message to whole 64-byte blocks, and loads each block as 16 big-endian words.
 * It then expands these to 80 and runs the four 20-round stages, adding the result into hash. The
 * five hash words are finally written big-endian into 20 bytes. Because hash and words are
 * instance fields reused by every call, calls on one instance must not overlap.
 */
package com.belrefen.zhibo.bbb.state;

public final class Sha1Digest {
    // internal fields
    private final int[] initialHash =
    {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};
    /**
     * Running five-word state, reset from initialHash at the start of each update.
     */
    private int[] hash;
    /**
     * Message schedule: entries 0 to 15 come from the block, 16 to 79 are expanded, and all are
     * zeroed after each block.
     */
    private int[] words;

    // constructor
    public Sha1Digest() {
        hash = new int[5];
        words = new int[80];
    }

    private int rotateLeft(int a, int s) {
        // Callers use shifts of 1, 5 and 30; the second shift is by 32 - s because subtraction
        // binds tighter.
        return a << s | a >>> 32 - s;
    }

    private int choose(int x, int y, int z) {
        // Bit by bit, it takes y where x is 1 and z where x is 0.
        return x & y | ~x & z;
    }

    /**
     * Returns the digest length of 20, which digest ignores.
     */
    private int update(byte[] b) {
        System.arraycopy(initialHash, 0, hash, 0, initialHash.length);

        // break bTemp into 512bit(64byte) block
        byte[] bs = pad(b);
        // pad always returns a multiple of 64 bytes, so no partial block remains.
        int blockCount = bs.length / 64;

        for (int block = 0; block < blockCount; block++) {
            for (int index = 0; index < 16; index++) {
                words[index] = readWord(bs, block * 64 + index * 4);
            }

            processBlock();
        }

        return hash.length * 4;
    }

    private void processBlock() {
        // Each expanded word is the XOR of four earlier words rotated left by one.
        for (int t = 16; t <= 79; t++) {
            words[t] =
                    rotateLeft(words[t - 3] ^ words[t - 8] ^ words[t - 14]
                            ^ words[t - 16], 1);
        }

        // Working copy of the state; each round puts the new value in a[0], shifts the others down
        // and rotates the old a[1] by 30 into a[2].
        int[] a = new int[5];
        for (int t = 0; t < a.length; t++) {
            a[t] = hash[t];
        }

        int t;
        for (t = 0; t <= 19; t++) {
            int newA =
                    rotateLeft(a[0], 5) + choose(a[1], a[2], a[3]) + a[4]
                            + words[t] + 0x5a827999;
            a[4] = a[3];
            a[3] = a[2];
            a[2] = rotateLeft(a[1], 30);
            a[1] = a[0];
            a[0] = newA;
        }
        for (t = 20; t <= 39; t++) {
            int newA =
                    rotateLeft(a[0], 5) + parity(a[1], a[2], a[3]) + a[4]
                            + words[t] + 0x6ed9eba1;
            a[4] = a[3];
            a[3] = a[2];
            a[2] = rotateLeft(a[1], 30);
            a[1] = a[0];
            a[0] = newA;
        }
        for (t = 40; t <= 59; t++) {
            int newA =
                    rotateLeft(a[0], 5) + majority(a[1], a[2], a[3]) + a[4]
                            + words[t] + 0x8f1bbcdc;
            a[4] = a[3];
            a[3] = a[2];
            a[2] = rotateLeft(a[1], 30);
            a[1] = a[0];
            a[0] = newA;
        }
        for (t = 60; t <= 79; t++) {
            int newA =
                    rotateLeft(a[0], 5) + parity(a[1], a[2], a[3]) + a[4]
                            + words[t] + 0xca62c1d6;
            a[4] = a[3];
            a[3] = a[2];
            a[2] = rotateLeft(a[1], 30);
            a[1] = a[0];
            a[0] = newA;
        }

        // Int overflow gives the required addition modulo 2^32.
        for (t = 0; t < a.length; t++) {
            hash[t] += a[t];
        }

        for (t = 0; t < words.length; t++) {
            words[t] = 0;
        }
    }

    /**
     * Appends 0x80, zero bytes, then the 8-byte bit length. For 3 bytes that is 3+1+52+8 = 64; for
     * 56 bytes it is 56+1+63+8 = 128; for 60 bytes it is 60+1+59+8 = 128.
     */
    private byte[] pad(byte[] b) {
        int currRem = b.length % 64;
        int bytesRequired;
        int zeroBytes;

        if (currRem < 56) {
            zeroBytes = 55 - currRem;
            bytesRequired = b.length - currRem + 64;
        } else if (currRem == 56) {
            bytesRequired = b.length + 64 + 8;
            zeroBytes = 63;
        } else { // (currRem > 56 && currRem < 64)
            zeroBytes = 63 - currRem + 56;
            bytesRequired = b.length + 64 - currRem + 64;
        }
        byte[] bTemp = new byte[bytesRequired];

        System.arraycopy(b, 0, bTemp, 0, b.length);
        int index = b.length;

        bTemp[index++] = (byte) 0x80;
        for (int i = 0; i < zeroBytes; i++) {
            bTemp[index++] = (byte) 0;
        }

        // Add original data's bit length in 64bit(8 bytes);
        long bits = 8L * b.length;
        // Most significant byte first, as the big-endian word reads expect.
        bTemp[index++] = (byte) (bits >> 56 & 0xFF);
        bTemp[index++] = (byte) (bits >> 48 & 0xFF);
        bTemp[index++] = (byte) (bits >> 40 & 0xFF);
        bTemp[index++] = (byte) (bits >> 32 & 0xFF);
        bTemp[index++] = (byte) (bits >> 24 & 0xFF);
        bTemp[index++] = (byte) (bits >> 16 & 0xFF);
        bTemp[index++] = (byte) (bits >> 8 & 0xFF);
        bTemp[index++] = (byte) (bits & 0xFF);
        return bTemp;
    }

    /**
     * Masking with 0xFF stops negative bytes from sign-extending into the higher bits.
     */
    private int readWord(byte[] block, int offset) {
        // read first byte
        int value = (block[offset + 0] & 0xFF) << 24;
        value |= (block[offset + 1] & 0xFF) << 16;
        value |= (block[offset + 2] & 0xFF) << 8;
        value |= block[offset + 3] & 0xFF;
        return value;
    }

    private void writeWord(int word, byte[] block, int offset) {
        block[offset + 0] = (byte) (word >>> 24); // higher-most byte
        block[offset + 1] = (byte) (word >>> 16);
        block[offset + 2] = (byte) (word >>> 8);
        block[offset + 3] = (byte) word; // lower-most byte
    }

    private static String byteToHex(byte b) {
        char hexDigit[] = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        // The byte widens to a sign-extended int, but the 0x0f mask still gives the right nibble:
        // (byte)0xAB becomes 0xFFFFFFAB, and >>>4 then &0x0f gives 0xA.
        char[] array = {hexDigit[b >>> 4 & 0x0f], hexDigit[b & 0x0f]};
        return new String(array);
    }

    /**
     * Produces lowercase hex, 40 characters for a 20-byte digest.
     */
    private static String bytesToHex(byte[] input) {
        String result = "";
        for (int i = 0; i < input.length; i++) {
            result += byteToHex(input[i]);
        }
        return result;
    }

    public byte[] digest(byte[] b) {
        update(b);
        // A new array is returned each call, so callers may keep it.
        byte[] bOut = new byte[20];

        for (int index = 0; index < hash.length; index++) {
            writeWord(hash[index], bOut, index * 4);
        }
        return bOut;
    }

    public String digestHex(byte[] input) {
        return bytesToHex(digest(input));
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int majority(int x, int y, int z) {
        // Each bit is set where at least two of the three inputs have it set.
        return x & y | x & z | y & z;
    }
}
