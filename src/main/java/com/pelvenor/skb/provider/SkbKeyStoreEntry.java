package com.pelvenor.skb.provider;

import com.pelvenor.skb.provider.Helpers.SkbInputStream;
import com.pelvenor.skb.provider.Helpers.SkbOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

/**
 * A key store entry holding an SKB key or a certificate chain.
 */
class SkbKeyStoreEntry {

    /**
     * These values are written as the type byte of every stored entry. Changing them breaks
     * reading existing stores.
     */
    private final int SECRET_KEY_ENTRY = 1;
    private final int PRIVATE_KEY_ENTRY = 2;
    private final int CERT_ENTRY = 3;

    private final int type; // SECRET_KEY_ENTRY | PRIVATE_KEY_ENTRY | CERT_ENTRY
    public final String alias;
    public final Date creationDate;

    private final String algorithm; // for secret & private keys only
    private final byte[] encExportedKey; // for secret & private keys only
    private CertPath certPath; // for private keys and certificates only

    /**
     * Creates an entry by reading data from the input stream.
     * @param in the input stream from which the data is read
     * @throws IOException
     * @throws CertificateException
     */
    public SkbKeyStoreEntry(SkbInputStream in)
            throws IOException, CertificateException {
        // The read order must mirror toStream: type, alias, creation time in milliseconds, then
        // the type-specific fields.
        type = in.readByte();
        alias = in.readString();
        creationDate = new Date(in.readLong());
        if (type == SECRET_KEY_ENTRY) {
            algorithm = in.readString();
            encExportedKey = in.readBytes();
            certPath = null;
        } else if (type == PRIVATE_KEY_ENTRY) {
            algorithm = in.readString();
            encExportedKey = in.readBytes();
            certPath = readCertPath(in);
        } else if (type == CERT_ENTRY) {
            algorithm = null;
            encExportedKey = null;
            certPath = readCertPath(in);
        } else {
            // An unknown type byte aborts the read, leaving the stream positioned inside the
            // entry.
            throw new IOException();
        }
    }

    /**
     * Creates an entry from an encryption key.
     * @param alias the alias
     * @param key the encryption key (SecretKey or PrivateKey)
     * @param password the password used for key encryption
     * @param chain the associated certificate chain (for PrivateKey only)
     * @throws KeyStoreException
     */
    public SkbKeyStoreEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        this.alias = alias;
        this.creationDate = new Date();
        this.algorithm = key.getAlgorithm();
        try {
            // A non-SKB key is translated through the SKB provider's factory for the key's own
            // algorithm name.
            if (!(key instanceof SkbKey)) {
                if (key instanceof SecretKey) {
                    SecretKeyFactory factory = SecretKeyFactory.getInstance(
                            algorithm, new SkbProvider());
                    key = factory.translateKey((SecretKey) key);
                }
                // A key that is neither secret nor private stays as it is and is rejected below.
                if (key instanceof PrivateKey) {
                    KeyFactory factory = KeyFactory.getInstance(
                            algorithm, new SkbProvider());
                    key = factory.translateKey((PrivateKey)key);
                }
            }

            if (key instanceof SkbSecretKey) {
                type = SECRET_KEY_ENTRY;
                certPath = null;
            } else if (key instanceof SkbPrivateKey) {
                // The type must be set before updateCertPath, which checks it. A null chain throws
                // there.
                type = PRIVATE_KEY_ENTRY;
                updateCertPath(chain);
            } else {
                throw new KeyStoreException(
                        "Unsupported key type: " + key.getClass());
            }
            // The cast relies on both accepted key classes being SkbSecureKey. Only the
            // password-encrypted export is kept.
            encExportedKey = SkbKeyStoreCipher.encryptArray(
                    ((SkbSecureKey) key).exportKey(), password);
        } catch (Exception e) {
            // The KeyStoreException thrown above is wrapped again, as the cause of this one.
            throw new KeyStoreException(e);
        }
    }

    /**
     * Creates a certificate entry from a chain.
     * @param alias the alias
     * @param chain the certificate chain
     * @throws KeyStoreException
     */
    public SkbKeyStoreEntry(String alias, Certificate[] chain)
            throws KeyStoreException {
        this.alias = alias;
        this.creationDate = new Date();
        this.type = CERT_ENTRY;
        this.algorithm = null;
        this.encExportedKey = null;
        this.updateCertPath(chain);
    }

    /**
     * Restores the entry key.
     * @param password the password used for key encryption
     * @return the encryption key (SecretKey or PrivateKey)
     * @throws Exception
     */
    Key getKey(char[] password) throws Exception {
        // A certificate entry returns null. A wrong password or decryption failure propagates to
        // the caller.
        return (type == SECRET_KEY_ENTRY) ? new SkbSecretKey(
                algorithm, SkbKeyStoreCipher.decryptArray(encExportedKey, password))
                : ((type == PRIVATE_KEY_ENTRY) ? new SkbPrivateKey(algorithm,
                    SkbKeyStoreCipher.decryptArray(encExportedKey, password)) : null);
    }

    /**
     * Returns true if this is a certificate entry.
     */
    boolean isCert() {
        return type == CERT_ENTRY;
    }

    /**
     * Updates a certificate chain for a private key or a certificate entry.
     * @param chain the certificate chain to be associated with the entry
     * @throws KeyStoreException
     */
    public void updateCertPath(Certificate[] chain)
            throws KeyStoreException {
        // An empty chain is not caught here and fails at chain[0] with
        // ArrayIndexOutOfBoundsException. The path type comes from the first certificate.
        if (chain == null || type == SECRET_KEY_ENTRY) {
            throw new KeyStoreException("Invalid entry");
        }
        try {
            certPath = CertificateFactory.getInstance(
                    chain[0].getType()).generateCertPath(Arrays.asList(chain));
        } catch (CertificateException e) {
            throw new KeyStoreException(e);
        }
    }

    /**
     * Reads the certificate chain from the input stream.
     * @param in the input stream from which the chain is read
     * @throws IOException
     * @throws CertificateException
     */
    private static CertPath readCertPath(SkbInputStream in)
            throws IOException, CertificateException {
        // The CertPath type string comes first, then the encoded path bytes, matching toStream.
        return CertificateFactory.getInstance(in.readString()).generateCertPath(
                new ByteArrayInputStream(in.readBytes()));
    }

    /**
     * Serializes the entry into the output stream.
     * @param out the output stream
     * @throws IOException
     * @throws CertificateEncodingException
     */
    public void toStream(SkbOutputStream out)
            throws IOException, CertificateEncodingException {
        // The write order must mirror the reading constructor.
        out.writeByte(type);
        out.writeString(alias);
        out.writeLong(creationDate.getTime());
        if (type == SECRET_KEY_ENTRY || type == PRIVATE_KEY_ENTRY) {
            out.writeString(algorithm);
            out.writeBytes(encExportedKey);
        } else if (type != CERT_ENTRY) {
            throw new IOException();
        }
        if (type == CERT_ENTRY || type == PRIVATE_KEY_ENTRY) {
            // certPath is never null here, since private key and certificate entries always
            // receive a chain when built or read.
            out.writeString(certPath.getType());
            out.writeBytes(certPath.getEncoded());
        }
    }

    /**
     * Returns the certificate chain as an array of Certificates.
     */
    public Certificate[] getCertificateChain() {
        if (certPath != null) {
            List<? extends Certificate> chain = certPath.getCertificates();
            // A new array is built on each call. Secret key entries return null.
            return chain.toArray(new Certificate[chain.size()]);
        } else {
            return null;
        }
    }
}
