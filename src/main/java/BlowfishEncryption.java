/*
 * Encrypts and decrypts with Blowfish in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of
 * a pass phrase. Init must run before Encrypt or Decrypt, which each build a fresh Cipher from the
 * shared key. Encrypt takes text as UTF-16, so callers read Decrypt's bytes back as UTF-16;
 * decodeBase64 gives the bytes that Decrypt takes.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

/**
 * Encrypts and decrypts the license and print data with the Blowfish cipher, keyed with a pass phrase.
 */
public class BlowfishEncryption
	{
	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";
	private SecretKeySpec _key;

	public void Init(String passPhrase)
		{
		_key = new SecretKeySpec(passPhrase.getBytes(StandardCharsets.UTF_8), "Blowfish");
		}

	/**
	 * Encrypts the UTF-16 bytes of the text.
	 */
	public byte[] Encrypt(String clearText) throws GeneralSecurityException
		{
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, _key);
		// Java's UTF-16 encoder writes a two-byte byte-order mark first, so "ab" becomes 6 bytes,
		// which padding takes to 8.
		return cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_16));
		}

	/**
	 * Gives back the clear bytes of the cipher bytes.
	 */
	public byte[] Decrypt(byte[] cipherBytes)
		{
		try
			{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, _key);
			return cipher.doFinal(cipherBytes);
			}
		catch (GeneralSecurityException ex)
			{
			// Rethrown unchecked, so callers need no throws clause.
			throw new IllegalArgumentException("Unable to decrypt the data. " + ex.getMessage(), ex);
			}
		}

	/**
	 * Decodes Base64 text, or gives null for text that isn't Base64.
	 */
	public static byte[] decodeBase64(String text)
		{
		try
			{
			return Base64.decode(text);
			}
		catch (IOException | IllegalArgumentException ex)
			{
			// Null stands for malformed input, so callers test one value rather than catch.
			return null;
			}
		}
	}
