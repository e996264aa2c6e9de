/*
 * Encrypts a stream to one OpenPGP public key and decrypts such messages with a
 * passphrase-protected secret key ring, using BouncyCastle's lightweight Bc operators.
 * readPublicKey supplies the key that encryptFile needs. encryptFile wraps the plaintext as a
 * literal packet inside ZIP compression, then encrypts the compressed bytes with AES-256.
 * decryptFile undoes those layers in reverse: it finds the matching secret key, decrypts, unwraps
 * compression if present and copies the literal data out.
 */
package com.common.object.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

/**
 * OpenPGP encryption of small settings with a user's key pair (BouncyCastle).
 */
public class AgitgPGP {

	/**
	 * Only static helpers are offered; the private constructor keeps the class from being
	 * instantiated.
	 */
	private AgitgPGP() {
	}

	/** the first encryption key of a public key ring (binary or armored) */
	public static PGPPublicKey readPublicKey(InputStream input) throws IOException, PGPException {
		// PGPUtil.getDecoderStream detects ASCII armor and strips it, so armored and binary rings
		// both parse here.
		PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(input),
				new BcKeyFingerprintCalculator());
		// Rings and keys are scanned in collection order and the first key able to encrypt wins,
		// so a signing-only master key is passed over for its encryption subkey.
		for (Iterator<PGPPublicKeyRing> ringIt = rings.getKeyRings(); ringIt.hasNext();) {
			for (Iterator<PGPPublicKey> keyIt = ringIt.next().getPublicKeys(); keyIt.hasNext();) {
				PGPPublicKey key = keyIt.next();
				if (key.isEncryptionKey()) {
					return key;
				}
			}
		}
		// Reached when no ring holds an encryption key, including an empty collection.
		throw new IllegalArgumentException("No encryption key in the key ring.");
	}

	public static void encryptFile(OutputStream out, InputStream in, PGPPublicKey encKey, boolean armor,
			boolean withIntegrityCheck) throws IOException, NoSuchProviderException, PGPException {
		// The whole plaintext is read into memory because the literal packet header takes its
		// length up front.
		byte[] plain = Streams.readAll(in);
		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		PGPCompressedDataGenerator compressed = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
		// The literal packet writes into the compressor, which writes into an in-memory buffer;
		// closing literalOut and then compressed finishes both packets before the buffer is read.
		OutputStream literalOut = new PGPLiteralDataGenerator().open(compressed.open(literal), PGPLiteralData.BINARY,
				PGPLiteralData.CONSOLE, plain.length, new Date());
		literalOut.write(plain);
		literalOut.close();
		compressed.close();

		// Armor base64-encodes the packets into an ASCII block whose footer is written on close,
		// which is why only the armored wrapper is closed and the caller's stream otherwise stays
		// open.
		OutputStream target = armor ? new ArmoredOutputStream(out) : out;
		// A fresh SecureRandom drives the AES-256 session key; withIntegrityCheck adds the
		// integrity packet that decryptFile later verifies.
		PGPEncryptedDataGenerator encrypted = new PGPEncryptedDataGenerator(
				new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
						.setWithIntegrityPacket(withIntegrityCheck).setSecureRandom(new SecureRandom()));
		encrypted.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encKey));
		byte[] bytes = literal.toByteArray();
		// Opening with the exact buffer length writes a definite-length packet, which is why the
		// compressed data is fully buffered first.
		OutputStream encryptedOut = encrypted.open(target, bytes.length);
		encryptedOut.write(bytes);
		encryptedOut.close();
		if (armor) {
			target.close();
		}
	}

	public static void decryptFile(InputStream in, OutputStream out, InputStream keyIn, char[] passwd)
			throws IOException, PGPException {
		BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(in));
		// The first object may be a marker packet rather than the encrypted data list, so in that
		// case one further object is read.
		Object first = factory.nextObject();
		PGPEncryptedDataList list = (PGPEncryptedDataList) (first instanceof PGPEncryptedDataList ? first
				: factory.nextObject());
		PGPSecretKeyRingCollection secretRings = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn),
				new BcKeyFingerprintCalculator());

		PGPPrivateKey privateKey = null;
		PGPPublicKeyEncryptedData data = null;
		// The loop stops at the first entry whose key ID is in the secret ring; data keeps that
		// entry for the decryption below.
		for (Iterator<?> it = list.getEncryptedDataObjects(); privateKey == null && it.hasNext();) {
			data = (PGPPublicKeyEncryptedData) it.next();
			PGPSecretKey secretKey = secretRings.getSecretKey(data.getKeyID());
			if (secretKey != null) {
				privateKey = secretKey.extractPrivateKey(
						new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(passwd));
			}
		}
		if (privateKey == null) {
			throw new PGPException("No secret key for the message.");
		}

		// encryptFile's output yields compressed data here, while an uncompressed message goes
		// straight to the literal check.
		Object message = new BcPGPObjectFactory(data.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)))
				.nextObject();
		if (message instanceof PGPCompressedData) {
			message = new BcPGPObjectFactory(((PGPCompressedData) message).getDataStream()).nextObject();
		}
		if (!(message instanceof PGPLiteralData)) {
			throw new PGPException("The message is not encrypted data.");
		}
		// Literal data is read to its end before verify, since the integrity check covers the
		// whole decrypted stream.
		Streams.pipeAll(((PGPLiteralData) message).getInputStream(), out);
		// A message without an integrity packet skips verification and is accepted.
		if (data.isIntegrityProtected() && !data.verify()) {
			throw new PGPException("The message failed its integrity check.");
		}
	}
}
