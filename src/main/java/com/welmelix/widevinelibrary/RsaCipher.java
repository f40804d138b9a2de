/*
 * Wraps an RSA key pair, held in two fields, together with a digest name and a cipher name fixed
 * at construction, and uses them to sign, encrypt, decrypt and verify signatures. The public key
 * comes from an X.509 certificate read from a stream, file or byte array, and the file and byte
 * variants both go through loadPublicKey. The private key comes from PEM text via loadPrivateKey,
 * and initDummyKeys sets both keys at once. Most failures are printed and reported as false, null
 * or -1 rather than thrown. The static helpers load certificates and check certificate chains
 * without touching instance state.
 */
package com.welmelix.widevinelibrary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class RsaCipher {

    /**
     * Set by loadPublicKey or initDummyKeys; read by encryptWithPublicKey, the verification
     * routines and getPublicKeySize.
     */
    private RSAPublicKey publicKey;   ///< Public key
    /**
     * Set by loadPrivateKey or initDummyKeys; read by sign, decryptWithPrivateKey and
     * getPrivateKeySize.
     */
    private RSAPrivateKey privateKey; ///< Private key

    /**
     * Passed to MessageDigest.getInstance in sign, and compared in verify to choose the
     * verification routine.
     */
    String digestAlgorithm;
    /**
     * Transformation passed to Cipher.getInstance by sign, encryptWithPublicKey and
     * decryptWithPrivateKey.
     */
    String cipherAlgorithm;

    /**
     * Returns true if any element contains keyword as a substring. With isCaseSensitive false both
     * sides are lowercased first, so {"Foo"} with "fO" matches. A null array or null keyword is
     * logged and gives false.
     */
    public static boolean containsAny(String[] arr, String keyword, boolean isCaseSensitive) {
        if((arr == null) || (keyword == null)) {
            Utils.logError("Invalid arguments"); return false;
        }

        if(! isCaseSensitive) keyword = keyword.toLowerCase();
        for(int i=0; i < arr.length; i++) {
            String target = isCaseSensitive ? arr[i] : arr[i].toLowerCase();
            if(target.contains(keyword)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Private, so instances are obtained only through create.
     */
    private RsaCipher(String digest, String cipher) {
        digestAlgorithm = digest;
        cipherAlgorithm = cipher;
    }

    /**
     * Only stores the two names. An unknown name is detected later, when sign or a cipher method
     * calls getInstance with it.
     */
    static public RsaCipher create(String digest, String cipher)  throws NoSuchAlgorithmException {
        return new RsaCipher(digest, cipher);
    }

    public int getPublicKeySize() {
        if(publicKey == null){
            Utils.logError("Invalid public key");
            return -1;
        }
        // Modulus length in whole bytes, rounded up: a 2048-bit modulus gives 2047/8+1 = 256, and
        // a 2049-bit one gives 2048/8+1 = 257.
        return (publicKey.getModulus().bitLength() - 1) / Byte.SIZE + 1;
    }

    public int getPrivateKeySize() {
        if(privateKey == null){
            Utils.logError("Invalid private key");
            return -1;
        }
        // Same byte rounding as getPublicKeySize, applied to the private modulus.
        return (privateKey.getModulus().bitLength() - 1) / Byte.SIZE + 1;
    }

    /**
     * Parses one certificate from the stream and keeps its public key. The stream is not closed
     * here; callers own it. Any failure, including a non-RSA key failing the cast, is printed,
     * gives false and leaves the previous key in place.
     */
    public boolean loadPublicKey(InputStream is) {
        try {
            String type = "";
            CertificateFactory certificateFactory = CertificateFactory.getInstance(type);
            X509Certificate cert = (X509Certificate)certificateFactory.generateCertificate(is);
            this.publicKey = (RSAPublicKey) cert.getPublicKey();
            return true;

        } catch (CertificateException e1) {
            e1.printStackTrace();

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public boolean loadPublicKeyFromFile(String publicKeyPath) {

        boolean ret = false;
        FileInputStream publicKeyStream = null;

        try {
            publicKeyStream = new FileInputStream(new File(publicKeyPath));
            // Parsing is delegated, and the finally block closes the file on every exit path.
            ret = loadPublicKey(publicKeyStream);
            return ret;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return ret;

        } catch (Exception e2) {
            e2.printStackTrace();
            return ret;

        } finally {
            if(publicKeyStream != null) {
                try { publicKeyStream.close(); } catch (IOException e) {}
            }
        }
    }

    public boolean loadPublicKeyFromBytes(byte[] publicKeyBytes) {

        boolean ret = false;
        ByteArrayInputStream publicKeyStream = null;

        try {
            publicKeyStream = new ByteArrayInputStream(publicKeyBytes);
            // Same flow as the file variant, reading from the given bytes instead of a file.
            ret = loadPublicKey(publicKeyStream);
            return ret;

        } catch (Exception e2) {
            e2.printStackTrace();
            return ret;

        } finally {
            if(publicKeyStream != null) {
                try { publicKeyStream.close(); } catch (IOException e) {}
            }
        }
    }

    /**
     * Builds a public key spec and a CRT private key spec from fixed values and turns each into a
     * key through an RSA KeyFactory. The private key is assigned first, so if public key
     * generation then fails, the new private key stays set while the old public key remains.
     * Exceptions are printed and give false.
     */
    public boolean initDummyKeys() {
        try {
            BigInteger modulus = new BigInteger( new byte[] {} );
            BigInteger publicExponent = new BigInteger( new byte[] {0x01} );
            BigInteger privateExponent = new BigInteger( new byte[] {0x01} );
            BigInteger primeP = new BigInteger( new byte[] {} );
            BigInteger primeQ = new BigInteger( new byte[] {} );
            BigInteger primeExponentP = new BigInteger( new byte[] {} );
            BigInteger primeExponentQ = new BigInteger( new byte[] {} );
            BigInteger crtCoefficient = new BigInteger( new byte[] {} );

            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
            RSAPrivateCrtKeySpec  rsaPrivateKeySpec = new RSAPrivateCrtKeySpec(modulus
                    , publicExponent , privateExponent , primeP, primeQ, primeExponentP
                    , primeExponentQ, crtCoefficient);

            KeyFactory keyFactoryPublic = KeyFactory.getInstance("RSA");
            KeyFactory keyFactoryPrivate = KeyFactory.getInstance("RSA");
            this.privateKey = (RSAPrivateKey) keyFactoryPrivate.generatePrivate(rsaPrivateKeySpec);
            this.publicKey = (RSAPublicKey) keyFactoryPublic.generatePublic(rsaPublicKeySpec);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return false;
    }

    /**
     * Reads the PEM text as UTF-8 and keeps only the private half of the resulting key pair.
     * Encoding, conversion and I/O exceptions are printed and give false, and privateKey is left
     * unchanged.
     */
    public boolean loadPrivateKey(String privateKeyPEM) {
        boolean ret = false;
        try {
            byte[] privateKeyBuf = privateKeyPEM.getBytes("UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(privateKeyBuf);
            InputStreamReader isr = new InputStreamReader(bais);

            d.a.c.b.c_2 rsaKey = new d.a.c.b.c_2("");

            d.a.f.f reader = new d.a.f.f(isr);
            d.a.f.a.a_2 converter = new d.a.f.a.a_2();
            converter.a = rsaKey;

            d.a.f.d_2 keyObject = null;
            d.a.h.b.a.b_2 pemObject = reader.a();
            if (pemObject != null) {
                // The object's type string selects a parser from reader.a. An unregistered type
                // aborts with IOException before any conversion. If reader.a() returned null,
                // keyObject stays null and is still handed to the converter.
                String type = pemObject.a;
                if (reader.a.containsKey(type) != true) {
                    throw new IOException("unrecognised object: " + type);
                }
                d.a.h.b.a.c_2 parser = (d.a.h.b.a.c_2)reader.a.get(type);
                keyObject = (d.a.f.d_2)parser.a(pemObject);
            }

            KeyPair keyPair = converter.a(keyObject);
            this.privateKey = (RSAPrivateKey) keyPair.getPrivate();
            
            ret = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (d.a.f.c_2 e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Hashes rawData followed by rawPrivateKey, then encrypts that digest with privateKey under
     * cipherAlgorithm. Swapping the two update calls would change the digest. An unknown digest
     * name throws NoSuchAlgorithmException to the caller, while cipher failures are printed and
     * return null.
     */
    public byte[] sign(byte[] rawData, byte[] rawPrivateKey) throws NoSuchAlgorithmException {
        byte[] signature = null;
        MessageDigest digest = MessageDigest.getInstance(this.digestAlgorithm);
        digest.update(rawData);
        digest.update(rawPrivateKey);
        byte[] signingMsg = digest.digest();
        try {
            Cipher cipher = Cipher.getInstance(this.cipherAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            signature = cipher.doFinal(signingMsg);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
        } catch (BadPaddingException e4) {
            e4.printStackTrace();
        } catch (IllegalBlockSizeException e5) {
            e5.printStackTrace();
        }

        return signature;
    }

    /**
     * Picks a verification routine by comparing digestAlgorithm case-insensitively, and the first
     * matching branch wins. A name that matches no branch leaves the result false.
     */
    public boolean verify(byte[] data, byte[] signature) {
        boolean ret = false;

        if(this.digestAlgorithm.equalsIgnoreCase("")) {
            ret = verifyRsaSignature(data, signature);
        }
        else if(this.digestAlgorithm.equalsIgnoreCase("")) {
            ret = verifyWithAltVerifier(data, signature);
        }
        else if(this.digestAlgorithm.equalsIgnoreCase("")) {
            ret = verifyRsaSignatureAlt(data, signature);
        }

        return ret;
    }

    /**
     * Encrypts with publicKey under cipherAlgorithm. Any cipher failure is printed and returns
     * null, so callers must check for null.
     */
    public byte[] encryptWithPublicKey(byte[] data) {
        byte[] ret = null;
        try {

            Cipher cipher = Cipher.getInstance(this.cipherAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);
            ret = cipher.doFinal(data);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
        } catch (BadPaddingException e4) {
            e4.printStackTrace();
        } catch (IllegalBlockSizeException e5) {
            e5.printStackTrace();
        }

        return ret;
    }

    /**
     * Inverse of encryptWithPublicKey using privateKey, with the same null-on-failure rule.
     */
    public byte[] decryptWithPrivateKey(byte[] data) {
        byte[] ret = null;
        try {
            Cipher cipher = Cipher.getInstance(this.cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, this.privateKey);
            ret = cipher.doFinal(data);

        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        } catch (InvalidKeyException e3) {
            e3.printStackTrace();
        } catch (BadPaddingException e4) {
            e4.printStackTrace();
        } catch (IllegalBlockSizeException e5) {
            e5.printStackTrace();
        }

        return ret;
    }

    /**
     * Index 0 must verify against its own key, and every later certificate must verify against the
     * key of the one before it, so the array runs from the self-signed certificate outward. Any
     * verification exception means false, and an empty array yields true.
     */
    public static boolean verifyChain(X509Certificate[] chain) {
        
        for(int i=0; i < chain.length; i++) {
            X509Certificate cert = chain[i];

            if(i == 0) {
                /* First cert must be self-signed */
                if(! isSelfSigned(cert)) {
                    return false;
                }
            }
            else {
                X509Certificate prev = chain[i - 1];
                try {
                    cert.verify(prev.getPublicKey());
                } catch (SignatureException e1) {
                    return false;
                } catch (InvalidKeyException e2) {
                    return false;
                } catch (Exception e3) {
                    return false;
                }
            }
        }//end_for

        return true;
    }

    /**
     * True only when the certificate's signature verifies with its own public key; every exception
     * is swallowed and gives false.
     */
    public static boolean isSelfSigned(X509Certificate cert) {
        boolean ret = false;
        try {
            cert.verify(cert.getPublicKey());
            ret = true;
        }
        catch (SignatureException | InvalidKeyException e) {
        }
        catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns null if the file cannot be opened or its contents cannot be parsed as a certificate;
     * errors are printed, not thrown.
     */
    public static X509Certificate loadCertificateFromFile(String certPath) {
        X509Certificate ret = null;
        FileInputStream certStream = null;
        try {
            certStream = new FileInputStream(new File(certPath));

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return ret;
        }

        try {
            String type = "";
            CertificateFactory certificateFactory = CertificateFactory.getInstance(type);
            ret = (X509Certificate)certificateFactory.generateCertificate(certStream);


        } catch (CertificateException e1) {
            e1.printStackTrace();
            System.out.println(e1.getMessage());
            return ret;

        } catch (Exception e2) {
            e2.printStackTrace();
            return ret;
        }

        return ret;
    }

    /**
     * Byte-array counterpart of loadCertificateFromFile, with the same null-on-failure behavior.
     */
    public static X509Certificate loadCertificateFromBytes(byte[] certBytes) {
        X509Certificate ret = null;
        ByteArrayInputStream certInStream = null ;

        try {
            certInStream = new ByteArrayInputStream(certBytes);

        } catch (Exception e1) {
            e1.printStackTrace();
            return ret;
        }

        try {
            String type = "";
            CertificateFactory certificateFactory = CertificateFactory.getInstance(type);
            ret = (X509Certificate)certificateFactory.generateCertificate(certInStream);

        } catch (CertificateException e1) {
            e1.printStackTrace();
            System.out.println(e1.getMessage());
            return ret;

        } catch (Exception e2) {
            e2.printStackTrace();
            return ret;
        }

        return ret;
    }

    /**
     * Checks signature over data with publicKey using the Signature API; any exception is printed
     * and gives false.
     */
    private boolean verifyRsaSignature(byte[] data, byte[] signature) {
        boolean ret = false;

        try {
            String algorithm = "";
            Signature sig = Signature.getInstance(algorithm);
            sig.initVerify(this.publicKey);
            sig.update(data);
            ret = sig.verify(signature);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same steps as verifyRsaSignature, with its own local algorithm name.
     */
    private boolean verifyRsaSignatureAlt(byte[] data, byte[] signature) {
        boolean ret = false;

        try {
            String algorithm = "";
            Signature sig = Signature.getInstance(algorithm);
            sig.initVerify(this.publicKey);
            sig.update(data);
            ret = sig.verify(signature);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Hands publicKey to a fresh RsaPssSigner and returns its verdict. Nothing here catches
     * exceptions, so any exception the signer throws reaches the caller of verify.
     */
    private boolean verifyWithAltVerifier(byte[] data, byte[] signature) {
        boolean ret = false;

        RsaPssSigner rsaPssSigner = null;
        rsaPssSigner = new RsaPssSigner();

        rsaPssSigner.setPublicKey(this.publicKey);
        ret = rsaPssSigner.verify(data, signature);

        return ret;
    }

}
