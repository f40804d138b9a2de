package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void base64MatchesTheJdkForEveryPaddingCase() throws Exception {
        byte[] data = {(byte) 0xfb, 0x10, 0x7f, (byte) 0x80, 0x00, 0x33, (byte) 0xff};
        for (int n = 0; n <= data.length; n++) {
            byte[] part = Arrays.copyOf(data, n);
            String encoded = Base64Codec.encode(part);
            assertEquals(Base64.getEncoder().encodeToString(part), encoded);
            assertArrayEquals(part, Base64Codec.decode(encoded));
        }
    }

    @Test
    public void base64RejectsBadLengthAndCharacters() {
        for (String bad : new String[] {"abc", "ab=c", "a*cd"}) {
            try {
                Base64Codec.decode(bad);
                fail(bad);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void aesCtrRoundTripsWithKeyAndIvFromOneKey() throws Exception {
        AesCtrCipher cipher = new AesCtrCipher();
        byte[] key = cipher.generateRandomKey();
        byte[] plain = "offline licence payload of odd length".getBytes("UTF-8");
        byte[] encrypted = cipher.encrypt(plain, key);
        assertEquals(plain.length, encrypted.length);
        assertFalse(Arrays.equals(plain, encrypted));
        assertArrayEquals(plain, cipher.decrypt(encrypted, key));
    }
}
