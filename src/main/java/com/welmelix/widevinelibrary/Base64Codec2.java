/*
 * Converts between raw bytes and Base64 text held as ASCII bytes, using A–Z, a–z, 0–9, '+', '/'
 * and '=' padding. A static initializer fills two lookup tables once: one maps a 6-bit value to
 * its character, the other maps a character code to its 6-bit value, with 0xff for any other
 * character. encode handles whole 3-byte groups in a loop and then a 1- or 2-byte tail with
 * padding. decode walks 4-character groups and sizes its output from the count of trailing '='
 * bytes.
 */
package com.welmelix.widevinelibrary;

class Base64Codec2 {
	private static final int ALPHABET_SIZE = 64;
	private static final int BITS_PER_NIBBLE = 4;
	private static final int BITS_PER_SEXTET = 6;
	private static final int BITS_PER_BYTE = 8;
	private static final int BITS_PER_TRIPLET = 24;
	private static final int SHIFT_16 = 16;
	private static final int SIGN_BIT_MASK = -128;
	private static final byte PAD_BYTE = 0x3d;
	private static final int BYTE_MASK = 0x00FF;

	/**
	 * Indexed by ASCII code; entries outside the alphabet hold 0xff, which reads back as byte -1.
	 */
	private static final byte[] DECODE_TABLE;
	private static final byte[] ENCODE_TABLE;

	static {
		int i, j;

		DECODE_TABLE = new byte[255];
		ENCODE_TABLE = new byte[64];

		for (i = 0; i < 255; i++) {
			DECODE_TABLE[i] = (byte) 0xff;
		}

		for (i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'A');
		}

		for (i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}

		for (i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (byte) ('A' + i);
		}

		for (i = 26, j = 0; i <= 51; i++, j++) {
			ENCODE_TABLE[i] = (byte) ('a' + j);
		}
		for (i = 52, j = 0; i <= 61; i++, j++) {
			ENCODE_TABLE[i] = (byte) ('0' + j);
		}
		ENCODE_TABLE[62] = (byte) '+';
		ENCODE_TABLE[63] = (byte) '/';
	}

	public Base64Codec2() {
	}

	/**
	 * Negative bytes are rejected before the table lookup, so non-ASCII values never index
	 * DECODE_TABLE; '=' is accepted in any position.
	 */
	static boolean isBase64Byte(byte b) {
		return (b == PAD_BYTE || (b >= 0 && DECODE_TABLE[b] != -1));
	}

	/**
	 * Checks each character only, not that the length is a multiple of four or that padding sits
	 * at the end; an empty array counts as valid.
	 */
	public static boolean isValid(byte[] bytes) {
		int len = bytes.length;

		if (len == 0) {
			return true;
		}

		for (int i = 0; i < len; i++) {
			if (!isBase64Byte(bytes[i])) {
				return false;
			}
		}

		return true;
	}

	public static byte[] encode(byte[] msg) {
		// msgLength is in bits, numSixTets counts whole 3-byte groups and numTriplets holds the
		// leftover bits (0, 8 or 16). For example, 5 bytes give 40 bits, one full group and 16
		// leftover bits, so the output is 8 bytes.
		int msgLength = msg.length * BITS_PER_BYTE;
		int numSixTets = msgLength / BITS_PER_TRIPLET;
		int numTriplets = msgLength % BITS_PER_TRIPLET;
		byte encodedMsg[] = null;

		/*
		 * encode 3 8 - bit binary bytes as 4 6 - bit characters
		 */
		if (numTriplets != 0) {
			encodedMsg = new byte[(numSixTets + 1) * 4];
		} else {
			encodedMsg = new byte[numSixTets * 4];
		}

		byte k, l, m; // 8-bit squences
		byte b1, b2, b3, b4;

		int encodedIndex = 0;
		int triplet = 0;
		for (triplet = 0; triplet < numSixTets; triplet++) {
			int i = triplet * 3;

			k = msg[i];
			l = msg[i + 1];
			m = msg[i + 2];

			// get the lower 4 bits of l
			byte l4 = (byte) (l & 0xf);
			// get the lower 2 bits of k
			byte k2bits = (byte) (k & 0x3);

			encodedIndex = triplet * 4;
			// get the 1st sextet for the triplet
			byte val = (((k & SIGN_BIT_MASK) == 0) ? (byte) (k >> 2) : (byte) ((k >> 2) ^ 0xc0));
			// Java's >> on a byte sign-extends, so a negative k shifts ones into the top bits; the
			// XOR with 0xc0 clears them to keep the index in 0..63. For example, k = 0xFF gives
			// 0xFF, then 0x3F = 63.
			b1 = ENCODE_TABLE[val];

			// Get the 2nd sextet for the triplet
			val = ((l & SIGN_BIT_MASK) == 0) ? (byte) (l >> 4) : (byte) ((l >> 4) ^ 0xf0);
			// The second sextet is the high nibble of l, cleared of sign bits by the 0xf0 XOR,
			// under k's low two bits in bit positions 4 and 5.
			val |= k2bits << 4;
			b2 = ENCODE_TABLE[val];

			// Get the 3rd sextet for the triplet
			val = ((m & SIGN_BIT_MASK) == 0) ? (byte) (m >> 6) : (byte) ((m >> 6) ^ 0xfc);
			// The third sextet joins l's low four bits with m's top two bits.
			val |= l4 << 2;
			b3 = ENCODE_TABLE[val];

			// Get the 4th sextet for the triplet
			val = ENCODE_TABLE[m & 0x3f];
			b4 = val;

			encodedMsg[encodedIndex] = b1;
			encodedMsg[encodedIndex + 1] = b2;
			encodedMsg[encodedIndex + 2] = b3;
			encodedMsg[encodedIndex + 3] = b4;

		}

		int i = triplet * 3;
		encodedIndex = triplet * 4;
		// With 8 leftover bits, the single byte yields two characters and "==", and the second
		// character holds only k's low two bits.
		if (numTriplets == 8) {
			// add two padding bytes
			k = msg[i];

			// get the lower 2 bits of k
			byte k2bits = (byte) (k & 0x3);

			// Get the 1st sextet for the triplet
			byte val = ((k & SIGN_BIT_MASK) == 0) ? (byte) (k >> 2) : (byte) ((k >> 2) ^ 0xc0);
			b1 = ENCODE_TABLE[val];

			// Get the 2nd sextet for the triplet
			val = (byte) (k2bits << 4);

			b2 = ENCODE_TABLE[val];

			b3 = PAD_BYTE;
			b4 = PAD_BYTE;

			encodedMsg[encodedIndex] = b1;
			encodedMsg[encodedIndex + 1] = b2;
			encodedMsg[encodedIndex + 2] = b3;
			encodedMsg[encodedIndex + 3] = b4;

		} else if (numTriplets == 16) {
			// add one padding byte
			k = msg[i];
			// With 16 leftover bits, the two bytes yield three characters and one '='.
			l = msg[i + 1];

			// get the lower 4 bits of l
			byte l4 = (byte) (l & 0xf);
			// get the lower 2 bits of k
			byte k2bits = (byte) (k & 0x3);

			// Get the 1st sextet for the triplet
			byte val = ((k & SIGN_BIT_MASK) == 0) ? (byte) (k >> 2) : (byte) ((k >> 2) ^ 0xc0);
			b1 = ENCODE_TABLE[val];

			// Get the 2nd sextet for the triplet
			val = ((l & SIGN_BIT_MASK) == 0) ? (byte) (l >> 4) : (byte) ((l >> 4) ^ 0xf0);
			val |= k2bits << 4;
			b2 = ENCODE_TABLE[val];

			// Get the 3rd sextet for the triplet
			val = (byte) (l4 << 2);
			b3 = ENCODE_TABLE[val];
			b4 = PAD_BYTE;

			encodedMsg[encodedIndex] = b1;
			encodedMsg[encodedIndex + 1] = b2;
			encodedMsg[encodedIndex + 2] = b3;
			encodedMsg[encodedIndex + 3] = b4;
		}

		return encodedMsg;
	}

	public static byte[] decode(byte[] base64Data) {
		byte[] decodedMessage;
		int encodedMsgLen = 0;
		int maxNumSixTets = 0;
		int[] triplets = null;
		int decodedMsgLen = 0;
		int encodedIndex = 0;
		int decodedIndex = 0;
		int numPadBytes = 0;

		encodedMsgLen = base64Data.length;

		if (encodedMsgLen == 0) {
			return new byte[0];
		}

		// Number of 4-character groups; characters beyond the last full group are not decoded.
		maxNumSixTets = encodedMsgLen / 4;
		numPadBytes = 0;

		// Counts the trailing '=' bytes by scanning backwards and stops at the first other byte.
		int k = encodedMsgLen;
		do {
			if (base64Data[k - 1] == PAD_BYTE) {
				numPadBytes++;
			} else {
				break;
			}
		} while (--k != 0);

		// the input consists of padding only
		if (k == 0) {
			return new byte[0];
		}

		// non-padding characters less one for each group of four
		decodedMsgLen = encodedMsgLen - numPadBytes - maxNumSixTets;
		decodedMessage = new byte[decodedMsgLen];

		byte b1, b2, b3, b4;
		triplets = new int[4];

		/*
		 * Decode 4 6-bit quantities into 3 8-bit bytes
		 */
		for (triplets[0] = 0; triplets[0] < maxNumSixTets; triplets[0]++) {
			// The loop counter is kept in triplets[0]; the other slots of the array are not used.
			encodedIndex = triplets[0] * 4;
			b1 = base64Data[encodedIndex + 0];
			b2 = base64Data[encodedIndex + 1];
			byte b3Orig = base64Data[encodedIndex + 2];
			byte b4Orig = base64Data[encodedIndex + 3];

			b1 = DECODE_TABLE[b1];
			b2 = DECODE_TABLE[b2];

			if (b3Orig == PAD_BYTE || b4Orig == PAD_BYTE) {
				if (b3Orig == PAD_BYTE) {
					// add 8 bits to the decoded message
					b1 = (byte) (b1 << 2 | b2 >> 4);
					// A group ending "==" yields one byte: all six bits of b1 plus the top two
					// bits of b2.
					decodedMessage[decodedIndex] = b1;
				} else if (b4Orig == PAD_BYTE) {
					b3 = DECODE_TABLE[b3Orig];

					// add 8 bits to the decoded message
					b1 = (byte) (b1 << 2 | b2 >> 4);
					decodedMessage[decodedIndex] = b1;

					// add next 8 bits to the decoded message
					b2 = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
					// (b3 >> 2) & 0xf takes the top four of b3's six bits to finish the second
					// byte.
					decodedMessage[decodedIndex + 1] = b2;
				}
			} else {
				// The third byte is b3's low two bits, which survive the byte cast after the shift
				// by six, joined with all six bits of b4.
				b3 = DECODE_TABLE[b3Orig];
				b4 = DECODE_TABLE[b4Orig];

				// add first byte
				decodedMessage[decodedIndex + 0] = (byte) ((b1 << 2) | (b2 >> 4));
				// add second byte
				decodedMessage[decodedIndex + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));

				// add third byte
				decodedMessage[decodedIndex + 2] = (byte) ((b3 << BITS_PER_SEXTET) | b4);
			}

			// Padding can only occur in the last group, so advancing by three there never affects
			// a later write.
			decodedIndex += 3;
		}

		return decodedMessage;
	}
}
