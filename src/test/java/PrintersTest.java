import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.print.PrintException;

import org.junit.jupiter.api.Test;

/**
 * Printing behind the license check, through the CUPS raw queues to a printer that the test plays on 127.0.0.1:9100.
 */
class PrintersTest
	{
	Printers _printers = new Printers();

	@Test
	void PrintSpoolsTheBytesToThePrinter() throws Exception
		{
		byte[] label = "^XA^FO50,50^FDPrintersTest^FS^XZ".getBytes();
		// Listens before Print runs, so the queue's connection finds the port open; backlog 1 on
		// loopback only.
		try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")))
			{
			// accept waits at most 120000 ms, that is 2 minutes, for the spooler, then throws
			// rather than hangs.
			printer.setSoTimeout(120000);
			assertEquals("", _printers.Print("Zebra_LP2844", "PrintersTest", label, "127.0.0.1"));
			try (Socket connection = printer.accept())
				{
				// readAllBytes returns once the spooler closes the connection, so the whole job is
				// compared.
				assertArrayEquals(label, connection.getInputStream().readAllBytes());
				}
			}
		PrintException ex = assertThrows(PrintException.class, () -> _printers.Print("No_Such_Printer", "job", label, "127.0.0.1"));
		assertEquals("A printer with the name 'No_Such_Printer' was not found.", ex.getMessage());
		}

	@Test
	void PrintAttributesPrintsThePrintersAttributes()
		{
		String output = BarTenderPrintClientTest.Output(() -> _printers.PrintAttributes("Zebra_LP2844"));
		assertTrue(output.contains("printer-name Zebra_LP2844\n"), output);
		assertTrue(output.contains("printer-is-accepting-jobs accepting-jobs\n"), output);
		}
	}
