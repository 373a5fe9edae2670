/*
 * Drives BarTenderPrintClient as its page would: each test makes a new client and runs init, then
 * checks what start prints, the printer names, the encrypted license requests, and that the three
 * print methods refuse a code that fails the license check. Output captures System.out around one
 * call, and Decrypt reads a license request back with the Blowfish pass phrase and UTF-16
 * decoding. The last test runs TestMain in its own JVM, in a temporary folder holding the print
 * file it reads.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.iharder.Base64;

/**
 * The page's calls to the applet. No valid print license is made, so the print methods are tried up to the license check.
 */
class BarTenderPrintClientTest
	{
	/**
	 * Three newline-separated lines that the license check must reject; the tests need only that
	 * it fails.
	 */
	static final String UNLICENSED_CODE = "not a license!\nAAAAAAAAAAA=\n4";
	BarTenderPrintClient _client;

	@BeforeEach
	void Load()
		{
		_client = new BarTenderPrintClient();
		_client.init();
		}

	@Test
	void StartCallsThePagesLoadFunction()
		{
		String output = Output(_client::start);
		assertTrue(output.contains("Version test: 2.0.2"));
		// The JSObject stub prints each JavaScript call, so the page's load function shows up in
		// the captured output.
		assertTrue(output.contains("OnJavaClientLoad"));
		}

	/**
	 * What the code prints to System.out while it runs.
	 */
	static String Output(Runnable code)
		{
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer at once.
		System.setOut(new PrintStream(captured, true));
		try
			{
			code.run();
			}
		finally
			{
			// Restored in finally, so a call that throws doesn't leave later tests writing into
			// the buffer.
			System.setOut(out);
			}
		return captured.toString();
		}

	@Test
	void ListsTheRawQueuesAndTheDefault()
		{
		String[] names = _client.GetPrinterNames().split("\n");
		// Sorted because GetPrinterNames gives the names in no fixed order; the machine must have
		// exactly these two queues.
		Arrays.sort(names);
		assertArrayEquals(new String[] { "HP_LaserJet_1200", "Zebra_LP2844" }, names);
		assertEquals("Zebra_LP2844", _client.GetDefaultPrinterName());
		}

	@Test
	void LicenseRequestsHoldThePrinterThisMachineAndTheTime() throws Exception
		{
		// The request's time field must fall between these two readings.
		long before = System.currentTimeMillis();
		String[] request = Decrypt(_client.GetPrintLicense("Zebra_LP2844", "LPT1:", "Zebra LP2844"));
		String[] tcpRequest = Decrypt(_client.GetPrintLicenseForTCPPrinter("Zebra_LP2844", "127.0.0.1", "9100", "Zebra LP2844"));
		long after = System.currentTimeMillis();

		// The port request holds this machine's address as its fourth field, while the TCP request
		// holds the printer address it was given.
		String ip = InetAddress.getLocalHost().getHostAddress();
		assertEquals(6, request.length);
		assertEquals("LPT1:|Zebra_LP2844|Zebra LP2844|" + ip, String.join("|", request[0], request[1], request[2], request[3]));
		assertEquals("127.0.0.1:9100|Zebra_LP2844|Zebra LP2844|127.0.0.1", String.join("|", tcpRequest[0], tcpRequest[1], tcpRequest[2], tcpRequest[3]));
		assertEquals(request[4], tcpRequest[4]);
		// Parsed only to prove it's a number; a NumberFormatException fails the test.
		Long.parseLong(request[4]);
		long time = Long.parseLong(request[5]);
		assertTrue(before <= time && time <= after);
		}

	static String[] Decrypt(String request) throws Exception
		{
		BlowfishEncryption encryptionEngine = new BlowfishEncryption();
		encryptionEngine.Init("LICENSE_KEY_PLACEHOLDER");
		// Base64 text, then cipher bytes, then clear bytes, then UTF-16 text, then the six fields
		// split on newlines.
		return new String(encryptionEngine.Decrypt(Base64.decode(request)), StandardCharsets.UTF_16).split("\n");
		}

	@Test
	void PrintMethodsRefuseAnUnlicensedCode(@TempDir Path folder)
		{
		File port = folder.resolve("LPT1").toFile();
		assertEquals("Unable to print to printer 'Zebra_LP2844'. Print License verification has failed.",
				_client.Print("Zebra_LP2844", "Zebra LP2844", "job", UNLICENSED_CODE));
		assertEquals("Unable to print to port '" + port + "'. Print License verification has failed.",
				_client.PrintToPort(port.getPath(), "Zebra LP2844", UNLICENSED_CODE));
		assertEquals("Unable to print to IP Address '127.0.0.1' on port 9100. Print License verification has failed.",
				_client.PrintToIP("127.0.0.1", 9100, "Zebra LP2844", UNLICENSED_CODE));
		// A refused print must not even create the port file.
		assertFalse(port.exists());
		}

	@Test
	void TestMainReportsAFailedPrint(@TempDir Path folder) throws Exception
		{
		// Resolved in the temporary folder, which becomes the child's working directory.
		Files.writeString(folder.resolve("C:\\ZebraBarcode.prn"), UNLICENSED_CODE);
		Process process = new ProcessBuilder(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--limit-modules", "java.se", "-Djava.awt.headless=false",
				"-cp", System.getProperty("java.class.path"), "TestMain")
			.directory(folder.toFile())
			.redirectErrorStream(true)
			.start();
		// Output is read to the end before waitFor, so a full pipe can't stall the child; stderr
		// is merged into it.
		String output = new String(process.getInputStream().readAllBytes());
		// The output is the failure message, so a crash shows what the child printed.
		assertEquals(0, process.waitFor(), output);
		assertTrue(output.endsWith("Print Failed\n"), output);
		assertFalse(Files.exists(folder.resolve("LPT1:")));
		}
	}
