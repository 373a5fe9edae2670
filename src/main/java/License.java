/*
 * Builds and checks license strings that tie a print request to a printer port, name, model,
 * location, this machine's hardware address and a time. GetLicense joins those six fields with
 * newlines, encrypts the text with Blowfish and Base64-encodes the result. CheckLicense decodes
 * and decrypts a license string, splits the six fields back out and compares each one with the
 * current request and machine. Both depend on GetMacAddress returning the same number each time on
 * the same machine.
 */
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

import net.iharder.Base64;

public class License
	{
	/**
	 * No field value may contain this separator, or split produces extra fields and every later
	 * index shifts.
	 */
	static final String DELIMITER = "\n";
	static final long NULL_MAC = 36608747603721L;
	static final long EXPIRATION_TIME = 10 * 60 * 1000; // milliseconds
	
	public static String GetLicense(String printerName, String printerPort, String printerModel, String location)
		{
		String licenseResponse;
		
		try
			{
			Date currentTime = new Date();

			// The field order is port, name, model, location, hardware address, then time in
			// milliseconds. CheckLicense reads the fields back at indexes 0 to 5 in this same
			// order.
			String clearTextInput = printerPort + DELIMITER
					+ printerName + DELIMITER
					+ printerModel + DELIMITER
					+ location + DELIMITER
					+ GetMacAddress() + DELIMITER
					+ currentTime.getTime();
			String passPhrase = "LICENSE_KEY_PLACEHOLDER";

			BlowfishEncryption encryptionEngine = new BlowfishEncryption();
			encryptionEngine.Init(passPhrase);
			byte[] encryptedText = encryptionEngine.Encrypt(clearTextInput);
			String encoded64 = Base64.encodeBytes(encryptedText);

			licenseResponse = encoded64;
			}
		catch (Exception e)
			{
			// Any failure in encryption or encoding returns null instead of throwing, so callers
			// must be ready for a null license.
			licenseResponse = null;
			e.printStackTrace();
			}

		return licenseResponse;
		}

	public static boolean CheckLicense(String licenseData, String printerName, String printerPort, String printerModel, String location)
		{
		String passPhrase = "PRINT_DATA_KEY_PLACEHOLDER";
		String clearTextInput;

		BlowfishEncryption encryptionEngine = new BlowfishEncryption();
		encryptionEngine.Init(passPhrase);
		try
			{
			// Input that will not Base64-decode is rejected here, before decryption is attempted.
			byte[] cipherBytes = BlowfishEncryption.decodeBase64(licenseData);
			if (cipherBytes == null)
				return false;
			
			byte[] clearTextInputBytes = encryptionEngine.Decrypt(cipherBytes);

			// Swap each byte pair before decoding the text as UTF-16.
			for (int i = 0; i < clearTextInputBytes.length; i += 2)
				{
				byte temp = clearTextInputBytes[i];
				clearTextInputBytes[i] = clearTextInputBytes[i + 1];
				clearTextInputBytes[i + 1] = temp;
				}

			// A "UTF-16" decode with no byte-order mark reads big-endian, so the swap above turns
			// low-byte-first pairs into the order that decoding expects.
			clearTextInput = new String(clearTextInputBytes, "UTF-16");
			}
		catch (UnsupportedEncodingException e)
			{
			e.printStackTrace();
			return false;
			}

		final Date currentTime = new Date();
		// Ten minutes (600,000 ms) are added to the current time before it is compared with the
		// stored time field.
		currentTime.setTime(currentTime.getTime() + 10 * 60 * 1000);

		// With fewer than six fields this throws ArrayIndexOutOfBoundsException, and non-numeric
		// fields 4 or 5 throw NumberFormatException; neither is caught in this method.
		String[] printLicenseData = clearTextInput.split(DELIMITER);

		String clearPrinterPort = printLicenseData[0];
		String clearPrinterName = printLicenseData[1];
		String clearPrinterModel = printLicenseData[2];
		String clearLocation = printLicenseData[3];
		long macAddress = Long.parseLong(printLicenseData[4]);
		long expiration = Long.parseLong(printLicenseData[5]);

		long currentMacAddress = GetMacAddress();

		// Verify that the clear text input exactly matches the passed in text.
		boolean valid = printerName.equals(clearPrinterName)
				&& printerPort.equals(clearPrinterPort)
				&& location.equals(clearLocation)
				&& printerModel.equals(clearPrinterModel)
				&& (currentMacAddress == macAddress)
				&& (currentTime.getTime() >= expiration);
			
		return valid;
		}

	/**
	 * Walks the interfaces until one reports an address of at least six bytes, skipping interfaces
	 * that return null. It packs the first six bytes low-byte-first, so bytes 01 02 03 04 05 06
	 * become 0x060504030201. If no address is found or enumeration fails, it returns NULL_MAC.
	 */
	private static long GetMacAddress()
		{
		byte[] mac = null;
		
		try
			{
			Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces();
			while (intfs.hasMoreElements() && (mac == null || mac.length < 6))
				mac = intfs.nextElement().getHardwareAddress();
			}
		catch (SocketException e1)
			{
			mac = null;
			}

		long result = 0;

		if (mac != null && mac.length >= 6)
			{
			result |= (((long)mac[0] & 0xffL) << 0);
			result |= (((long)mac[1] & 0xffL) << 8);
			result |= (((long)mac[2] & 0xffL) << 16);
			result |= (((long)mac[3] & 0xffL) << 24);
			result |= (((long)mac[4] & 0xffL) << 32);
			result |= (((long)mac[5] & 0xffL) << 40);
			}
		else
			result = NULL_MAC;

		return result;
		}
	}
