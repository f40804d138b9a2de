package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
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
    public void wildcardMatchesTheWholeFileName() {
        assertTrue(Utils.matchesWildcard("video.mp4", "*.mp4"));
        assertTrue(Utils.matchesWildcard("seg_12.ts", "seg_*.ts"));
        assertFalse(Utils.matchesWildcard("video.mp4.part", "*.mp4"));
        assertFalse(Utils.matchesWildcard("old_seg_12.ts", "seg_*.ts"));
        assertFalse(Utils.matchesWildcard("licence.bin", "licence"));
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

    @Test
    public void rsaPssSignaturesVerifyBothWaysWithTheJdkAndTamperingFails() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        RsaPssSigner signer = new RsaPssSigner();
        signer.setPrivateKey((RSAPrivateKey) pair.getPrivate());
        signer.setPublicKey((RSAPublicKey) pair.getPublic());
        byte[] message = "licence request".getBytes("UTF-8");
        PSSParameterSpec pss = new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1);

        byte[] signature = signer.sign(message);
        assertEquals(256, signature.length);
        Signature jdk = Signature.getInstance("RSASSA-PSS");
        jdk.setParameter(pss);
        jdk.initVerify(pair.getPublic());
        jdk.update(message);
        assertTrue(jdk.verify(signature));

        jdk.initSign(pair.getPrivate());
        jdk.update(message);
        byte[] jdkSignature = jdk.sign();
        assertTrue(signer.verify(message, jdkSignature));
        jdkSignature[10] ^= 1;
        assertFalse(signer.verify(message, jdkSignature));
        assertFalse(signer.verify("another request".getBytes("UTF-8"), signature));
    }
}
