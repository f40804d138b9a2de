/*
 * Checks each service of the SKB provider against the JDK's own provider, with the JDK doing the
 * other half of every exchange. Data SKB encrypts must equal the JDK's ciphertext, and JDK
 * ciphertext must decrypt in SKB. SKB signatures must pass the JDK's verifiers, and secrets agreed
 * by ECDH and DH must give the same AES ciphertext on both sides. The provider is registered once,
 * before any test runs. The helpers fix AES-CBC without padding and one shared IV, so the two
 * results can be compared byte for byte.
 */
package com.pelvenor.skb.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The provider as an app's caller meets it on Android (Robolectric's host): each service's results equal the JDK's. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SkbProviderTest {

    /**
     * Exactly 32 ASCII bytes, which is two AES blocks, so the NoPadding ciphers accept it; a
     * length that is not a multiple of 16 would make doFinal throw.
     */
    private static final byte[] DATA = "thirty-two bytes of secret text!".getBytes();
    /**
     * Both the SKB and the JDK ciphers use this IV, so equal keys must give equal ciphertexts; it
     * is 16 bytes long, the AES block size.
     */
    private static final byte[] IV = new byte[16];

    @BeforeClass
    public static void register() {
        // Adds the provider only if it is absent, so running several test classes in one JVM
        // leaves a single SKB registration.
        if (Security.getProvider(SkbProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new SkbProvider());
        }
    }

    private static SecretKey importAes(byte[] raw) throws Exception {
        // The raw bytes go through SKB's own SecretKeyFactory, so the result is a key the SKB
        // ciphers accept; the last test shows that a plain SecretKeySpec is refused.
        return SecretKeyFactory.getInstance("AES", "SKB").generateSecret(new SecretKeySpec(raw, "AES"));
    }

    private static byte[] jdkAes(int mode, byte[] raw, byte[] data) throws Exception {
        // No provider is named, so the JDK's default provider for this transformation serves as
        // the reference result.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    private static byte[] skbAes(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", "SKB");
        cipher.init(mode, key, new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    @Test
    public void aesCipherWithImportedKeyMatchesTheJdkBothWays() throws Exception {
        // 32 random bytes form an AES-256 key; a fresh key on every run means the match cannot
        // come from a fixed test vector.
        byte[] raw = new byte[32];
        new SecureRandom().nextBytes(raw);
        SecretKey key = importAes(raw);
        byte[] encrypted = skbAes(Cipher.ENCRYPT_MODE, key, DATA);
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), encrypted);
        // Checks the opposite direction: the JDK's ciphertext under the same raw key must decrypt
        // in SKB back to DATA.
        assertArrayEquals(DATA, skbAes(Cipher.DECRYPT_MODE, key, jdkAes(Cipher.ENCRYPT_MODE, raw, DATA)));
    }

    @Test
    public void rsaKeyFromPkcs8DecryptsAndSignsForTheJdk() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Only the PKCS#8 encoding of the JDK private key crosses into SKB; the public half stays
        // with the JDK, which encrypts and verifies.
        PrivateKey key = KeyFactory.getInstance("RSA", "SKB")
                .generatePrivate(new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded()));

        Cipher jdk = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // SKB registers the name without the hyphen in SHA256. The decryption succeeds only if SKB
        // uses the same OAEP digests as the JDK's default parameters for the hyphenated name.
        Cipher skb = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding", "SKB");
        skb.init(Cipher.DECRYPT_MODE, key);
        assertArrayEquals(DATA, skb.doFinal(jdk.doFinal(DATA)));

        Signature signer = Signature.getInstance("SHA256withRSA", "SKB");
        signer.initSign(key);
        signer.update(DATA);
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(DATA);
        assertTrue(verifier.verify(signer.sign()));

        signer = Signature.getInstance("SHA256withRSAandMGF1", "SKB");
        signer.initSign(key);
        signer.update(DATA);
        verifier = Signature.getInstance("RSASSA-PSS");
        // These parameters fix what SKB's SHA256withRSAandMGF1 must produce: a SHA-256 message
        // digest, MGF1 with SHA-256, a 32-byte salt and trailer field 1.
        verifier.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        verifier.initVerify(pair.getPublic());
        verifier.update(DATA);
        assertTrue(verifier.verify(signer.sign()));
    }

    @Test
    public void ecdsaSignaturesAreDerThatTheJdkVerifies() throws Exception {
        // an imported JDK key
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        ECPrivateKey jdkKey = (ECPrivateKey) pair.getPrivate();
        // Only the private scalar S and the curve parameters are handed over, and the JDK public
        // key from the same pair then verifies what SKB signs.
        PrivateKey imported = KeyFactory.getInstance("EC", "SKB")
                .generatePrivate(new java.security.spec.ECPrivateKeySpec(jdkKey.getS(), jdkKey.getParams()));
        // The JDK's SHA256withECDSA expects a DER-encoded signature, so a pass also shows that SKB
        // emits DER.
        assertTrue(verifyEcdsa(pair.getPublic(), signEcdsa(imported)));

        // a pair generated in the box, its public key computed by the engine
        KeyPairGenerator skbGenerator = KeyPairGenerator.getInstance("EC", "SKB");
        // Selects the curve by its size of 384 bits. The public key comes out of SKB, so the JDK
        // verifying with it shows that the public key fits the private key kept in the box.
        skbGenerator.initialize(384);
        KeyPair skbPair = skbGenerator.generateKeyPair();
        assertTrue(verifyEcdsa(skbPair.getPublic(), signEcdsa(skbPair.getPrivate())));
    }

    private static byte[] signEcdsa(PrivateKey key) throws Exception {
        Signature signer = Signature.getInstance("SHA256withECDSA", "SKB");
        signer.initSign(key);
        signer.update(DATA);
        return signer.sign();
    }

    private static boolean verifyEcdsa(PublicKey key, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(DATA);
        return verifier.verify(signature);
    }

    @Test
    public void ecdhAgreesOnTheJdkSecretAndCutsItToTheKeySize() throws Exception {
        // The test assumes that 256 bits selects the same curve as the JDK peer's secp256r1;
        // doPhase would fail on mismatched curves.
        KeyPairGenerator skbGenerator = KeyPairGenerator.getInstance("ECDH", "SKB");
        skbGenerator.initialize(256);
        KeyPair skbPair = skbGenerator.generateKeyPair();
        KeyPairGenerator jdkGenerator = KeyPairGenerator.getInstance("EC");
        jdkGenerator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair jdkPair = jdkGenerator.generateKeyPair();

        KeyAgreement skb = KeyAgreement.getInstance("ECDH", "SKB");
        skb.init(skbPair.getPrivate());
        skb.doPhase(jdkPair.getPublic(), true);
        // Asking for "AES128" turns the shared secret into a 16-byte AES key. The test expects
        // that key to be the first 16 bytes of the JDK's 32-byte P-256 secret.
        SecretKey shared = skb.generateSecret("AES128");

        KeyAgreement jdk = KeyAgreement.getInstance("ECDH");
        jdk.init(jdkPair.getPrivate());
        jdk.doPhase(skbPair.getPublic(), true);
        byte[] raw = Arrays.copyOf(jdk.generateSecret(), 16);

        assertEquals("AES", shared.getAlgorithm());
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), skbAes(Cipher.ENCRYPT_MODE, shared, DATA));
        // Without a key algorithm, generateSecret must throw UnsupportedOperationException, so the
        // raw shared secret is never returned.
        try {
            skb.generateSecret();
            fail("the plain secret must not leave the box");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void ecdhOnP521AgreesOnTheJdkSecret() throws Exception {
        KeyPairGenerator skbGenerator = KeyPairGenerator.getInstance("ECDH", "SKB");
        skbGenerator.initialize(521);
        KeyPair skbPair = skbGenerator.generateKeyPair();
        KeyPairGenerator jdkGenerator = KeyPairGenerator.getInstance("EC");
        jdkGenerator.initialize(new ECGenParameterSpec("secp521r1"));
        KeyPair jdkPair;
        // A P-521 coordinate takes 66 bytes, and the top byte carries only bit 520. Keys with
        // bitLength 520 or less are skipped, so the peer's x has bit 520 set and uses all 66
        // bytes. Roughly half of the generated keys qualify.
        do { // a peer whose x fills all 66 bytes
            jdkPair = jdkGenerator.generateKeyPair();
        } while (((ECPublicKey) jdkPair.getPublic()).getW().getAffineX().bitLength() <= 520);

        KeyAgreement skb = KeyAgreement.getInstance("ECDH", "SKB");
        skb.init(skbPair.getPrivate());
        skb.doPhase(jdkPair.getPublic(), true);
        KeyAgreement jdk = KeyAgreement.getInstance("ECDH");
        jdk.init(jdkPair.getPrivate());
        jdk.doPhase(skbPair.getPublic(), true);
        // The JDK's P-521 secret is 66 bytes long; its first 16 bytes should equal SKB's AES128
        // key.
        byte[] raw = Arrays.copyOf(jdk.generateSecret(), 16);
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), skbAes(Cipher.ENCRYPT_MODE, skb.generateSecret("AES128"), DATA));
    }

    @Test
    public void aesCipherInitialisedAgainTakesTheNewIv() throws Exception {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        SecretKey key = importAes(raw);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", "SKB");
        AlgorithmParameters first = AlgorithmParameters.getInstance("AES");
        byte[] firstIv = new byte[16];
        Arrays.fill(firstIv, (byte) 1);
        // The first IV is all ones and arrives through AlgorithmParameters, a different init
        // overload from the second, which uses IvParameterSpec.
        first.init(new IvParameterSpec(firstIv));
        cipher.init(Cipher.ENCRYPT_MODE, key, first);
        // Encrypting once leaves CBC state behind; the second init must replace both the IV and
        // that state.
        cipher.doFinal(DATA);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
        // The output can equal the JDK's only if the second init's IV took effect and nothing
        // carried over from the first run.
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), cipher.doFinal(DATA));
    }

    @Test
    public void dhAgreesOnTheJdkSecret() throws Exception {
        KeyPairGenerator params = KeyPairGenerator.getInstance("DH");
        params.initialize(1024);
        // The JDK generates a pair here only to obtain a 1024-bit p and g; the pair itself is
        // never used again.
        DHParameterSpec spec = ((DHPublicKey) params.generateKeyPair().getPublic()).getParams();
        KeyPairGenerator skbGenerator = KeyPairGenerator.getInstance("DH", "SKB");
        // SKB takes the group as SkbDhParameterSpec, while the JDK generator below takes the
        // DHParameterSpec, so both sides work in the same group.
        skbGenerator.initialize(new SkbDhParameterSpec(spec.getP(), spec.getG()));
        KeyPair skbPair = skbGenerator.generateKeyPair();
        KeyPairGenerator jdkGenerator = KeyPairGenerator.getInstance("DH");
        jdkGenerator.initialize(spec);
        KeyPair jdkPair = jdkGenerator.generateKeyPair();

        KeyAgreement skb = KeyAgreement.getInstance("DH", "SKB");
        skb.init(skbPair.getPrivate());
        skb.doPhase(jdkPair.getPublic(), true);
        SecretKey shared = skb.generateSecret("AES256");

        KeyAgreement jdk = KeyAgreement.getInstance("DH");
        jdk.init(jdkPair.getPrivate());
        jdk.doPhase(skbPair.getPublic(), true);
        // For a 1024-bit p the JDK secret is 128 bytes long; "AES256" should match its first 32
        // bytes.
        byte[] raw = Arrays.copyOf(jdk.generateSecret(), 32);
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), skbAes(Cipher.ENCRYPT_MODE, shared, DATA));
    }

    @Test
    public void generatedKeyWrapsForTheJdkAndUnwrapsInTheBox() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES", "SKB");
        generator.init(256);
        SecretKey generated = generator.generateKey();
        // A key generated in the box yields null from getEncoded, so its value can be reached only
        // through cipher results or a wrap.
        assertNull(generated.getEncoded());

        byte[] kek = new byte[16];
        new SecureRandom().nextBytes(kek);
        Cipher wrapper = Cipher.getInstance("AES/CBC/ISO10126Padding", "SKB");
        wrapper.init(Cipher.WRAP_MODE, importAes(kek), new IvParameterSpec(IV));
        byte[] wrapped = wrapper.wrap(generated);

        // xmlenc layout: the IV, then the key under AES-CBC with ISO 10126 padding
        Cipher jdk = Cipher.getInstance("AES/CBC/ISO10126Padding");
        // The wrapped bytes begin with the 16-byte IV. It is read from the output instead of from
        // IV, so the check holds whichever IV SKB writes there.
        jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kek, "AES"), new IvParameterSpec(wrapped, 0, 16));
        // A 32-byte key under ISO 10126 padding gains a full extra block, so it takes 48 bytes of
        // ciphertext, and the wrapped output is 64 bytes in all.
        byte[] raw = jdk.doFinal(wrapped, 16, wrapped.length - 16);
        assertEquals(32, raw.length);
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), skbAes(Cipher.ENCRYPT_MODE, generated, DATA));

        Cipher unwrapper = Cipher.getInstance("AES/CBC/ISO10126Padding", "SKB");
        unwrapper.init(Cipher.UNWRAP_MODE, importAes(kek), new IvParameterSpec(IV));
        // The same wrapped bytes go back into SKB under the same KEK; the unwrapped key must
        // encrypt exactly as the generated key did.
        Key unwrapped = unwrapper.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), skbAes(Cipher.ENCRYPT_MODE, unwrapped, DATA));
    }

    @Test
    public void keyStoreEntriesSurviveTheStreamOnlyWithTheirPassword() throws Exception {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        char[] password = "box password".toCharArray();
        // a JDK key is translated into the box on the way in
        SkbKeyStoreEntry entry = new SkbKeyStoreEntry("movie-key", new SecretKeySpec(raw, "AES"), password, null);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Helpers.SkbOutputStream out = new Helpers.SkbOutputStream(bytes);
        entry.toStream(out);
        // The stream is flushed before its bytes are read, so nothing written stays inside the
        // wrapper.
        out.flush();
        SkbKeyStoreEntry read = new SkbKeyStoreEntry(new Helpers.SkbInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals("movie-key", read.alias);
        assertEquals(entry.creationDate, read.creationDate);
        // Only the right password gives back a key that encrypts like the original raw bytes.
        Key key = read.getKey(password);
        assertArrayEquals(jdkAes(Cipher.ENCRYPT_MODE, raw, DATA), skbAes(Cipher.ENCRYPT_MODE, key, DATA));
        try {
            // A wrong password must end in AEADBadTagException, which means a failed
            // authentication check rather than a wrong key handed back.
            read.getKey("wrong".toCharArray());
            fail("a wrong password must not open the entry");
        } catch (javax.crypto.AEADBadTagException expected) {
        }
    }

    @Test
    public void servicesRefuseWhatTheBoxDoesNotDo() throws Exception {
        Provider provider = Security.getProvider("SKB");
        SecretKey key = importAes(new byte[16]);
        // The transformation is available from getInstance; the refusal comes only at init, as an
        // InvalidKeyException.
        Cipher padded = Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
        try {
            padded.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(IV));
            fail("padded AES encryption is not offered");
        } catch (java.security.InvalidKeyException expected) {
        }
        Cipher plain = Cipher.getInstance("AES/CBC/NoPadding", provider);
        try {
            // The key material is the same as the imported key's, but as a plain SecretKeySpec it
            // is refused.
            plain.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(IV));
            fail("only keys of the box are taken");
        } catch (java.security.InvalidKeyException expected) {
        }
        try {
            // A null key is passed because SKB refuses verification before it looks at the key at
            // all.
            Signature.getInstance("SHA256withRSA", provider).initVerify((PublicKey) null);
            fail("verification is not offered");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
