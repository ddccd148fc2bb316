/*
 * Keeps one RSA key pair for the lifetime of this object and exposes its parts as lowercase hex
 * strings. The pair is created lazily on the first getter call, and every getter reads that same
 * pair, so the parts fit together. Each getter gets a BigInteger from a key spec, turns it into
 * bytes and hex-encodes them two digits per byte, dropping a leading sign byte where one is
 * expected. On failure the getters log through Timber and return whatever was appended, which is
 * the empty string when generation failed.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.infrastructure;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import timber.log.Timber;

/**
 * The SecurityResolver class for security resolver for the infrastructure
 */
public class SecurityResolver {


    /**
     * Null until a generator is obtained; checkRSAKeyGen treats non-null as "already generated".
     */
    private KeyPairGenerator mkeyGen;

    private KeyPair mKeyPair;

    private void checkRSAKeyGen() {
        // If getInstance throws, mkeyGen stays null, so this getter returns an empty string and
        // the next getter tries generation again.
        if (mkeyGen == null) {
            genRSAKeyPair();
        }
    }

    /**
     * Create the RSA public and private key pair
     */
    private void genRSAKeyPair() {
        try {
            mkeyGen = KeyPairGenerator.getInstance("RSA");
            if (mkeyGen != null) {
                // A 1024-bit modulus is exactly 1024 bits with its top bit set, which the index
                // choices in the getters below rely on.
                mkeyGen.initialize(1024);
                mKeyPair = mkeyGen.genKeyPair();
            }
        } catch (NoSuchAlgorithmException ex) {
            Timber.e(ex);
        }
    }

    /**
     * Get RSA public key Modulus
     *
     * @return public key modulus
     */
    public String getRSAPublicKeyMod() {
        StringBuffer retString = new StringBuffer();
        checkRSAKeyGen();
        if (mkeyGen != null) {
            RSAPublicKey pubKey = (RSAPublicKey) mKeyPair.getPublic();
            if (pubKey != null) {
                try {
                    KeyFactory fact = KeyFactory.getInstance("RSA");
                    // getKeySpec re-reads the public key as an RSAPublicKeySpec to reach its
                    // modulus as a BigInteger.
                    RSAPublicKeySpec pubKeySpec = fact.getKeySpec(pubKey, RSAPublicKeySpec.class);
                    byte[] bPublicKeyMod = pubKeySpec.getModulus().toByteArray();
                    int bPublicKeyModLen = bPublicKeyMod.length;
                    // Starts at 1 to drop the sign byte: because the modulus has its top bit set,
                    // toByteArray returns 129 bytes, the first being 0x00, and the string has 256
                    // hex digits.
                    for (int i = 1; i < bPublicKeyModLen; i++) {
                        // Adding 0x100 before toHexString forces three digits and substring(1)
                        // keeps the last two, so byte 0x0A gives 10a and then 0a, keeping the
                        // leading zero.
                        retString.append(Integer.toHexString(0x0100 + (bPublicKeyMod[i] & 0x00FF)).substring(1));
                    }
                } catch (InvalidKeySpecException ex) {
                    Timber.e(ex);
                } catch (NoSuchAlgorithmException ex) {
                    Timber.e(ex);
                }
            }
        }
        return retString.toString();
    }

    /**
     * Get RSA public key Exponent
     *
     * @return public key exponent
     */
    public String getRSAPublicKeyExp() {
        StringBuffer retString = new StringBuffer();
        checkRSAKeyGen();
        if (mkeyGen != null) {
            RSAPublicKey pubKey = (RSAPublicKey) mKeyPair.getPublic();
            if (pubKey != null) {
                try {
                    KeyFactory fact = KeyFactory.getInstance("RSA");
                    RSAPublicKeySpec pubKeySpec = fact.getKeySpec(pubKey, RSAPublicKeySpec.class);
                    byte[] bPublicKeyExp = pubKeySpec.getPublicExponent().toByteArray();
                    int publicKeyExpLen = bPublicKeyExp.length;
                    // Starts at 0 because a small exponent has no sign byte to drop; for example,
                    // 65537 gives bytes 01 00 01 and the string 010001.
                    for (int i = 0; i < publicKeyExpLen; i++) {
                        retString.append(Integer.toHexString(0x0100 + (bPublicKeyExp[i] & 0x00FF)).substring(1));
                    }
                } catch (InvalidKeySpecException ex) {
                    Timber.e(ex);
                } catch (NoSuchAlgorithmException ex) {
                    Timber.e(ex);
                }
            }
        }
        return retString.toString();
    }

    /**
     * Get RSA private key Modulus
     *
     * @return private key modulus
     */
    public String getRSAPrivateKeyMod() {
        StringBuffer retString = new StringBuffer();
        checkRSAKeyGen();
        if (mkeyGen != null) {
            RSAPrivateKey pvtKey = (RSAPrivateKey) mKeyPair.getPrivate();
            if (pvtKey != null) {
                try {
                    KeyFactory fact = KeyFactory.getInstance("RSA");
                    // The CRT spec is requested so that the same kind of spec also yields the
                    // primes in the getters below.
                    RSAPrivateCrtKeySpec pvtKeySpec = fact.getKeySpec(pvtKey, RSAPrivateCrtKeySpec.class);
                    BigInteger mod = pvtKeySpec.getModulus();
                    byte[] bPrivateKeyMod = mod.toByteArray();
                    int bPrivateKeyModLen = bPrivateKeyMod.length;
                    // Same sign-byte skip as the public modulus; both keys share one modulus, so
                    // this returns the same 256-digit value.
                    for (int i = 1; i < bPrivateKeyModLen; i++) {
                        retString.append(Integer.toHexString(0x0100 + (bPrivateKeyMod[i] & 0x00FF)).substring(1));
                    }
                } catch (InvalidKeySpecException ex) {
                    Timber.e(ex);
                } catch (NoSuchAlgorithmException ex) {
                    Timber.e(ex);
                }
            }
        }
        return retString.toString();
    }

    /**
     * Get RSA private key Exponent
     *
     * @return private key Exponent
     */
    public String getRSAPrivateKeyExp() {
        StringBuffer retString = new StringBuffer();
        checkRSAKeyGen();
        if (mkeyGen != null) {
            RSAPrivateKey pvtKey = (RSAPrivateKey) mKeyPair.getPrivate();
            if (pvtKey != null) {
                try {
                    KeyFactory fact = KeyFactory.getInstance("RSA");
                    RSAPrivateCrtKeySpec pvtKeySpec = fact.getKeySpec(pvtKey, RSAPrivateCrtKeySpec.class);
                    byte[] bPrivateKeyExp = pvtKeySpec.getPrivateExponent().toByteArray();
                    int bPrivateKeyExplen = bPrivateKeyExp.length;
                    int offSet = 0;
                    // The private exponent is below the modulus but has no fixed length: it fits
                    // in 128 bytes, plus a sign byte when its top bit is set. Keeping only the
                    // last 128 bytes drops that byte: a 129-byte array starts at offset 1, while a
                    // 127-byte one is printed whole as 254 digits.
                    if (bPrivateKeyExplen > 128) {
                        offSet = bPrivateKeyExplen - 128;
                    }

                    for (int i = offSet; i < bPrivateKeyExplen; i++) {
                        retString.append(Integer.toHexString(0x0100 + (bPrivateKeyExp[i] & 0x00FF)).substring(1));
                    }

                } catch (InvalidKeySpecException ex) {
                    Timber.e(ex);
                } catch (NoSuchAlgorithmException ex) {
                    Timber.e(ex);
                }
            }
        }

        return retString.toString();
    }

    /**
     * Get RSA private key first prime
     *
     * @return private key first prime
     */
    public String getRSAPrivateKeyFirstPrime() {
        StringBuffer retString = new StringBuffer();
        checkRSAKeyGen();
        if (mkeyGen != null) {
            RSAPrivateKey pvtKey = (RSAPrivateKey) mKeyPair.getPrivate();
            if (pvtKey != null) {
                try {
                    KeyFactory fact = KeyFactory.getInstance("RSA");
                    RSAPrivateCrtKeySpec pvtKeySpec = fact.getKeySpec(pvtKey, RSAPrivateCrtKeySpec.class);
                    byte[] bPrivateKeyFstPrime = pvtKeySpec.getPrimeP().toByteArray();
                    int privateKeyFstPrimelen = bPrivateKeyFstPrime.length;
                    // Starts at 1 and drops the leading sign byte as for the modulus; for a
                    // 512-bit prime, toByteArray gives 65 bytes and the string has 128 digits.
                    for (int i = 1; i < privateKeyFstPrimelen; i++) {
                        retString.append(Integer.toHexString(0x0100 + (bPrivateKeyFstPrime[i] & 0x00FF)).substring(1));
                    }
                } catch (InvalidKeySpecException ex) {
                    Timber.e(ex);
                } catch (NoSuchAlgorithmException ex) {
                    Timber.e(ex);
                }
            }
        }
        return retString.toString();
    }

    /**
     * Get RSA private key second prime
     *
     * @return private key second prime
     */
    public String getRSAPrivateKeySecondPrime() {
        StringBuffer retString = new StringBuffer();
        checkRSAKeyGen();
        if (mkeyGen != null) {
            RSAPrivateKey pvtKey = (RSAPrivateKey) mKeyPair.getPrivate();
            if (pvtKey != null) {
                try {
                    KeyFactory fact = KeyFactory.getInstance("RSA");
                    RSAPrivateCrtKeySpec pvtKeySpec = fact.getKeySpec(pvtKey, RSAPrivateCrtKeySpec.class);
                    byte[] bPrivateKeyScdPrime = pvtKeySpec.getPrimeQ().toByteArray();
                    int privateKeyScdPrimeLen = bPrivateKeyScdPrime.length;
                    // Same handling as the first prime, applied to the spec's second prime factor.
                    for (int i = 1; i < privateKeyScdPrimeLen; i++) {
                        retString.append(Integer.toHexString(0x0100 + (bPrivateKeyScdPrime[i] & 0x00FF)).substring(1));
                    }
                } catch (InvalidKeySpecException ex) {
                    Timber.e(ex);
                } catch (NoSuchAlgorithmException ex) {
                    Timber.e(ex);
                }
            }
        }
        return retString.toString();
    }

}
