/*
 * A console driver that runs the applet class's methods without a browser. main runs only
 * printToPort. The other methods each try one path: checking a stored license, printing to a
 * socket, printing to a named printer, requesting a license, and a round trip through encryption
 * and Base64. The print paths read their input from files holding the same license, data and
 * optional length lines that page script would pass.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import net.iharder.Base64;

public class TestMain
	{

	public static void main(String[] args)
		{
		printToPort();
		}

	/**
	 * Whether this passes depends on this machine's hardware address and the clock, since both are
	 * part of the check.
	 */
	private static void checkLicense()
		{
		boolean valid = License.CheckLicense( "IMrE7G7FhLL3o1ua41QKCJcFuF2+SuzcYpAd0L9FKLiVM3bIUopN4kdtfhh5VDRwaZBKllutlBCZup4//VuZra6PZV6wY9l/Ue18fmFPsu6KMuGquD3ojcsnVoC22aNN4BDlrhSm1CSv3MDARiMI9Zsa99p0StsJRD/wm/CmG+JPyY6sXxIY9bStLpDLzD04zwUpZadg9r1Q/yuLWA5IqZRkjAg4h/jnO0ieZM8AJpFesCngVC5onC",
				"Acrobat Distiller",
				"Unknown",
				"AdobePS Acrobat Distiller",
				"10.1.123");
		System.out.println(valid);
		}

	private static void printToIP()
		{
		String javaScriptCallInput = readFile("C:\\LaserMobile.prn");
		BarTenderPrintClient client = new BarTenderPrintClient();
		// init is called by hand because no applet container runs here; it creates the Printers
		// instance that the print methods need.
		client.init();
		// Only an empty returned string counts as success; any message counts as failure.
		boolean result = (client.PrintToIP("10.1.1.220", 9100, "HP LaserJet 1200 Series PCL", javaScriptCallInput).equals(""));
		if (result )
			System.out.println("Print Complete");
		else
			System.out.println("Print failed");
		}

		private static void printToPort()
		{
		String javaScriptCallInput = readFile("C:\\ZebraBarcode.prn");
		BarTenderPrintClient client = new BarTenderPrintClient();
		client.init();
		boolean result = (client.PrintToPort("LPT1:", "Zebra LP2844", javaScriptCallInput).equals(""));
		if (result )
		System.out.println("Print Complete");
		else
		System.out.println("Print Failed");
		}

	private static void printLicensedFile()
		{
		String javaScriptCallInput = readFile("C:\\ZebraBarcode.prn");
		BarTenderPrintClient client = new BarTenderPrintClient();
		client.init();
		boolean result = (client.Print("Zebra LP2844", "Zebra LP2844", "test", javaScriptCallInput).equals(""));
		System.out.println("Result = " + result);
		}

	private static void printLicense()
		{
		BarTenderPrintClient client = new BarTenderPrintClient();
		// init is skipped because GetPrintLicense uses only License, not the Printers instance.
		String result = client.GetPrintLicense("PDFCreator", "Port", "Model");
		System.out.println(result);
		}

	private static void encryptDecrypt()
		{
		try
			{
			// The six fields follow the license order: port, name, model, location, hardware
			// address, time.
			String clearTextInput = "Port" + "\n" + "Name" + "\n" + "Model" + "\n" + "Location" + "\n" + "8799319904256" + "\n" + "1234567890";
			String passPhrase = "LICENSE_KEY_PLACEHOLDER";

			System.out.println("testData = " + clearTextInput);

			BlowfishEncryption encryptionEngine = new BlowfishEncryption();
			encryptionEngine.Init(passPhrase);
			byte[] encryptedText = encryptionEngine.Encrypt(clearTextInput);
			System.out.println("Encrypted: " + new String(encryptedText));

			// Encode the encrypted data.
			String encoded64 = Base64.encodeBytes(encryptedText);
			System.out.println("Encoded: " + encoded64);

			// Decode the encoded data again.
			byte[] decoded64 = Base64.decode(encoded64);
			System.out.println("Decoded: " + new String(decoded64));

			// Decrypt the decoded data.
			byte[] clearTextInputBytes = encryptionEngine.Decrypt(decoded64);
			// Decodes as UTF-16 directly, without the byte-pair swap that CheckLicense applies
			// first.
			String decryptedString = new String(clearTextInputBytes, "UTF-16");
			System.out.println("Decrypted: " + decryptedString);
			
			// GetLicense takes name, port, model, location, and CheckLicense takes the license,
			// then the same four values in the same order.
			boolean valid = License.CheckLicense(License.GetLicense("Name", "Port", "Model", "Location"), "Name", "Port", "Model", "Location");
			System.out.println(valid);
			}
		catch (Exception ex)
			{
			}
		}

	/**
	 * Re-ends every line with "\n" whatever the file's own line endings, so the tokenizer in
	 * Printers sees newline-separated fields. On a read error it prints the message and returns
	 * what was read so far, which may be empty.
	 */
	public static String readFile(String path)
		{
		BufferedReader input;

		String result = "";

		try
			{
			input = new BufferedReader(new FileReader(path));
		
			String line;      //Reads a line of text
		
			while ((line = input.readLine()) != null) //Test for eof
				result += line + "\n";
		
			// Close the input stream.
			input.close();
			}
		catch (IOException e)
			{
			System.out.println(e.getMessage());
			}
		return result;
		}
	}
