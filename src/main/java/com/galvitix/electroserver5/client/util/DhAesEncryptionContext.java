/*
 * Runs a Diffie-Hellman exchange with the server, then encrypts and decrypts message bytes in
 * place with AES in CFB8 mode. Enabling first sends a key exchange request. The server's public
 * numbers reply triggers the client's public value, and the shared modulus reply yields the shared
 * secret, builds both ciphers and sends an encryption-on event. outputEnabled and inputEnabled
 * gate the two directions separately: output turns on when the client announces encryption, and
 * input turns on only when the server's matching event arrives after that.
 */
package com.galvitix.electroserver5.client.util;

import com.galvitix.electroserver5.client.api.EsDHInitiateKeyExchangeRequest;
import com.galvitix.electroserver5.client.api.EsDHPublicNumbersResponse;
import com.galvitix.electroserver5.client.api.EsDHSharedModulusRequest;
import com.galvitix.electroserver5.client.api.EsDHSharedModulusResponse;
import com.galvitix.electroserver5.client.api.EsEncryptionStateChangeEvent;
import com.galvitix.electroserver5.client.api.helper.EsMessage;
import com.galvitix.electroserver5.client.connection.Connection;
import com.galvitix.electroserver5.client.connection.EsEngine;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

public class DhAesEncryptionContext {

    private static final int DH_KEY_SIZE = 1024;
    private static final Random rng = new SecureRandom();

    /**
     * Gates decryptIncomingMessage; only the server's EsEncryptionStateChangeEvent sets or clears
     * it.
     */
    private boolean inputEnabled;
    /**
     * Gates encryptOutgoingMessage; it must already be set when the server's enable event arrives,
     * or that event throws.
     */
    private boolean outputEnabled;

    /**
     * Base and prime come from the server's EsDHPublicNumbersResponse; a null base means no
     * exchange has happened yet.
     */
    private BigInteger dhBase;
    private BigInteger dhPrime;
    private BigInteger dhSecret;
    private BigInteger dhSharedSecret;
    /**
     * Each cipher carries its CFB stream state across calls, so bytes must pass through in the
     * same order in which the peer processes them.
     */
    private Cipher inputCipher;
    private Cipher outputCipher;

    public DhAesEncryptionContext() {
    }

    /**
     * Turning encryption on with no keys only starts the exchange and leaves output off until the
     * shared modulus reply arrives. With keys already held, it announces encryption at once.
     * Turning it off sends the off event only while input decryption is on.
     */
    public void setEnabled(boolean value, EsEngine engine, Connection connection) {
        if (value) {
            if (dhBase == null) {
                // Request initial exchange
                engine.send(new EsDHInitiateKeyExchangeRequest(), connection);
            } else {
                // We have the keys, so send a EsEncryptionStateChangeEvent
                EsEncryptionStateChangeEvent msg = new EsEncryptionStateChangeEvent();
                msg.setEncryptionOn(true);
                engine.send(msg, connection);
                outputEnabled = true;
            }
        } else {
            if (inputEnabled) {
                // Tell the server that encryption is being turned off
                EsEncryptionStateChangeEvent msg = new EsEncryptionStateChangeEvent();
                msg.setEncryptionOn(false);
                engine.send(msg, connection);
                outputEnabled = false;
            }
        }
    }

    public void handleOutgoingMessage(EsMessage esMsg, EsEngine engine, Connection connection) {
    }

    public void handleIncomingMessage(EsMessage esMsg, EsEngine engine, Connection connection) {
        if (esMsg instanceof EsDHPublicNumbersResponse) {
            EsDHPublicNumbersResponse msg = (EsDHPublicNumbersResponse)esMsg;
            this.dhBase = msg.getBaseNumber();
            this.dhPrime = msg.getPrimeNumber();

            // This represents Diffie-Hellman key generation
            dhSecret = (new BigInteger(DH_KEY_SIZE, rng)).add(BigInteger.ONE);
            BigInteger clientPub = dhBase.modPow(dhSecret, dhPrime);

            EsDHSharedModulusRequest request = new EsDHSharedModulusRequest();
            request.setNumber(clientPub);
            engine.send(request, connection);
        } else if (esMsg instanceof EsDHSharedModulusResponse) {
            // We derive the shared secret
            dhSharedSecret = ((EsDHSharedModulusResponse)esMsg).getNumber().modPow(dhSecret, dhPrime);

            // The ciphers are built only once, so a later exchange keeps the first key material
            // and the running CFB state.
            if (inputCipher == null) {
                prepareCiphers();
            }

            // We have the keys, so send a EsEncryptionStateChangeEvent
            EsEncryptionStateChangeEvent enableEncryption = new EsEncryptionStateChangeEvent();
            enableEncryption.setEncryptionOn(true);
            engine.send(enableEncryption, connection);
            outputEnabled = true;
        } else if (esMsg instanceof EsEncryptionStateChangeEvent) {
            if (((EsEncryptionStateChangeEvent)esMsg).isEncryptionOn()) {
                if (!outputEnabled) {
                    // The server's enable must follow the client's own announcement, so an enable
                    // that arrives while output is still off is treated as a protocol violation.
                    throw new Error("Got out of order encryption enable message from server.");
                }
                inputEnabled = true;
            } else {
                if (!inputEnabled) {
                    throw new Error("Got out of order encryption disable message from server.");
                }
                inputEnabled = false;
            }
        }
    }

    public void encryptOutgoingMessage(byte[] bytes) {
        if (!outputEnabled)
            return;
        try {
            // Input and output are the same array, so the bytes are overwritten in place. CFB8
            // without padding emits one byte per input byte, so the buffer cannot run short in
            // normal operation.
            outputCipher.update(bytes, 0, bytes.length, bytes);
        } catch (ShortBufferException e) {
            throw new Error(e);
        }
    }

    public void decryptIncomingMessage(byte[] bytes) {
        if (!inputEnabled)
            return;
        try {
            inputCipher.update(bytes, 0, bytes.length, bytes);
        } catch (ShortBufferException e) {
            throw new Error(e);
        }
    }

    /**
     * True only after both the client's enable event has been sent and the server's enable event
     * has been received.
     */
    public boolean isEncryptionEnabled() {
        return inputEnabled && outputEnabled;
    }

    private void prepareCiphers() {
        // The hex form of the shared secret supplies four 32-character slices, in order: output
        // key, output IV, input key and input IV.
        String sharedSecret = dhSharedSecret.toString(16);

        String outputKeyHex = sharedSecret.substring(0, 32);
        String outputIvHex = sharedSecret.substring(32, 64);
        String inputKeyHex = sharedSecret.substring(64, 96);
        String inputIvHex = sharedSecret.substring(96, 128);

        // MD5 turns each slice into 16 bytes, which gives an AES-128 key or a 16-byte IV. Because
        // the two directions use different slices, each has its own key and IV.
        SecretKeySpec inputKey = new SecretKeySpec(DigestUtils.md5(inputKeyHex), "AES");
        IvParameterSpec inputIv = new IvParameterSpec(DigestUtils.md5(inputIvHex));
        SecretKeySpec outputKey = new SecretKeySpec(DigestUtils.md5(outputKeyHex), "AES");
        IvParameterSpec outputIv = new IvParameterSpec(DigestUtils.md5(outputIvHex));

        try {
            // A failure to find or initialise either cipher is rethrown as an Error.
            inputCipher = Cipher.getInstance("AES/CFB8/NoPadding");
            inputCipher.init(Cipher.DECRYPT_MODE, inputKey, inputIv);
            outputCipher = Cipher.getInstance("AES/CFB8/NoPadding");
            outputCipher.init(Cipher.ENCRYPT_MODE, outputKey, outputIv);
        } catch (Exception e) {
            throw new Error(e);
        }
    }

}
