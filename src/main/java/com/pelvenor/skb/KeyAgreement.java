package com.pelvenor.skb;

/**
 * Jni KeyAgreement class wrapper.
 */
public class KeyAgreement extends Wrapper {
    
	public KeyAgreement(long handle){
        super(handle);
    }

    public static final int SKB_KEY_AGREEMENT_MAXIMAL_SECRET_SIZE = 0;

    public native byte[] getPublicKey() throws Exception;
    /**
     * Returns a SecureData wrapper rather than a byte array, so the computed secret stays behind a
     * native handle.
     */
    public native SecureData computeSecret(byte[] otherPublicKeyBuffer, int secretDataSize) throws Exception;
    
    public static enum KeyAgreementAlgorithm {
        SKB_KEY_AGREEMENT_ALGORITHM_ECDH,
        SKB_KEY_AGREEMENT_ALGORITHM_ECDH_STATIC,                /* static key */
        SKB_KEY_AGREEMENT_ALGORITHM_PRIME_DH                    /* prime dh */
    }
	
    /**
     * Only the 1024-bit length is declared, as ordinal 0.
     */
    public static enum PrimeDhLength { 
        SKB_PRIME_DH_LENGTH_1024,                         /* 1024 bits */
    }

    /**
     * Finalize this KeyAgreement object. Close all resources to be garbage collected.
     * @throws Throwable exceptions that happen during disposing.
     */
    @Override
    protected native void finalize() throws Throwable;
}
