/*
 * Checks that Decrypt undoes Encrypt under one pass phrase, with the text read back as UTF-16. It
 * also checks that text which isn't Base64 gives null from decodeBase64 and fails
 * License.CheckLicense.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class BlowfishEncryptionTest
	{
	@Test
	void DecryptGivesBackTheEncryptedText() throws Exception
		{
		String text = "Port\nName\nModel\nLocation\n8799319904256\n1234567890";
		BlowfishEncryption encryptionEngine = new BlowfishEncryption();
		encryptionEngine.Init("a pass phrase of the test");
		assertEquals(text, new String(encryptionEngine.Decrypt(encryptionEngine.Encrypt(text)), StandardCharsets.UTF_16));
		}

	@Test
	void TextThatIsNotBase64IsNeitherDecodedNorLicensed()
		{
		assertNull(BlowfishEncryption.decodeBase64("not Base64!"));
		// Three characters are too few for a four-character Base64 group, and this also gives
		// null.
		assertNull(BlowfishEncryption.decodeBase64("abc"));
		assertFalse(License.CheckLicense("not Base64!", "Zebra_LP2844", "Unknown", "Zebra LP2844", "127.0.0.1"));
		}
	}
