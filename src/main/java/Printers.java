/*
 * Lists the system's print services and sends raw print data to a named service, a file or device
 * path, or a TCP socket. The three public print methods follow one path. They split the incoming
 * text into lines, check the first line as a license with License.CheckLicense, then Base64-decode
 * and Blowfish-decrypt the second line. A third line, if present, can cut the decrypted data to a
 * given length. The byte-array Print overload submits the data to the named service and waits on a
 * PrintJobWatcher until the job is spooled.
 */
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;

public class Printers
	{
	/**
	 * Looked up once in the constructor, so printers added later are not found by name here.
	 */
	private PrintService[] _printServices;
	/**
	 * With AUTOSENSE the print service works out the data format from the bytes; only services
	 * that accept this flavor are listed.
	 */
	private DocFlavor _flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

	public Printers()
		{
		_printServices = PrintServiceLookup.lookupPrintServices(_flavor, null);
		}

	public String Print(String printerName, String printJobNamePrefix, byte[] bytes, String location) throws PrintException
		{
		PrintService ps = null;
		// The first service whose name matches exactly, including case, is used.
		for (int i = 0; i < _printServices.length; i++)
			if (_printServices[i].getName().equals(printerName))
				{
				ps = _printServices[i];
				break;
				}
	
		if (ps == null)
			throw new PrintException("A printer with the name '" + printerName + "' was not found.");
	
		DocPrintJob job = ps.createPrintJob();
		
		// A null locale makes the job name use the default locale.
		JobName jobName = new JobName(printJobNamePrefix, null);
		// The watcher registers its listener here, before job.print, so no early event is missed.
		PrintJobWatcher pjw = new PrintJobWatcher(job);
		PrintRequestAttributeSet rs = new HashPrintRequestAttributeSet();
		rs.add(jobName);
	
		Doc doc = new SimpleDoc(bytes, _flavor, null);
	
		job.print(doc, rs);
	
		// Waits only until the job is spooled, not until paper comes out.
		pjw.WaitForSpooled();
	
		PrintJobWatcher.Status status = pjw.GetStatus();
		
		String result;
		// Spooled or Complete counts as success; a Canceled job, for example, returns a message
		// ending "status of Canceled".
		if (status == PrintJobWatcher.Status.Spooled || status == PrintJobWatcher.Status.Complete)
			result = "";
		else
			result = "An error occurred while printing to printer '" + printerName + "'. The print job had been spooled, but now has a status of " + status.name();
	
		return result;
		}

	public String Print(
			final String printerName,
			final String printerModel,
			final String printJobNamePrefix,
			final String printLicenseKeyAndData,
			final String location)
			throws PrintException
		{
		// The expected lines are the license, the encrypted data, then an optional decimal length.
		// StringTokenizer skips empty tokens, so blank lines are ignored, and a missing data line
		// throws NoSuchElementException.
		StringTokenizer tokenizer = new StringTokenizer(printLicenseKeyAndData, "\n");
		
		String printLicenseKey = tokenizer.nextToken();
		
		// The port is fixed as "Unknown", so the license must have been issued with that port
		// value.
		if (!License.CheckLicense(
				printLicenseKey,
				printerName,
				"Unknown",
				printerModel,
				location))
			return "Unable to print to printer '" + printerName + "'. Print License verification has failed.";
		
		String encryptedPrintCode;
		int decryptedLength = 0;

		encryptedPrintCode = tokenizer.nextToken();
		
		if (tokenizer.hasMoreTokens())
			{
			try
				{
				// A length that does not parse falls back to 0, which means all decrypted bytes
				// are sent.
				decryptedLength = Integer.parseInt(tokenizer.nextToken(), 10);
				}
			catch (Exception ex)
				{
				decryptedLength = 0;
				}
			}

		byte[] clearTextBytes;
		
		byte[] cipherBytes = BlowfishEncryption.decodeBase64(encryptedPrintCode);
		
		final String passPhrase = "PRINT_DATA_KEY_PLACEHOLDER";
		BlowfishEncryption encryptionEngine = new BlowfishEncryption();
		encryptionEngine.Init(passPhrase);
		clearTextBytes = encryptionEngine.Decrypt(cipherBytes);
			
		// A positive length keeps only that many leading bytes. For example, 100 on a 104-byte
		// buffer sends 100 bytes. A length beyond the buffer makes arraycopy throw
		// IndexOutOfBoundsException, and a negative length throws NegativeArraySizeException.
		if (decryptedLength == 0)
			return Print(printerName, printJobNamePrefix, clearTextBytes, location);
		else
			{
			byte[] allowedBytes = new byte[decryptedLength];
			System.arraycopy(clearTextBytes, 0, allowedBytes, 0, allowedBytes.length);
			return Print(printerName, printJobNamePrefix, allowedBytes, location);
			}
		}

	public String PrintToPort(
			final String printerPort,
			final String printerModel,
			final String printLicenseKeyAndData,
			final String location)
			throws IOException
		{

		StringTokenizer tokenizer = new StringTokenizer(printLicenseKeyAndData, "\n");
		
		String printLicenseKey = tokenizer.nextToken();
		
		// The model is passed in both the name and the model position, and the port is the path
		// that will be opened.
		if (!License.CheckLicense(
				printLicenseKey,
				printerModel,
				printerPort,
				printerModel,
				location))
			return "Unable to print to port '" + printerPort + "'. Print License verification has failed.";
		
		String encryptedPrintCode;
		int decryptedLength = 0;

		encryptedPrintCode = tokenizer.nextToken();
		
		if (tokenizer.hasMoreTokens())
			{
			try
				{
				decryptedLength = Integer.parseInt(tokenizer.nextToken(), 10);
				}
			catch (Exception ex)
				{
				decryptedLength = 0;
				}
			}

		byte[] clearTextBytes;
		
		byte[] cipherBytes = BlowfishEncryption.decodeBase64(encryptedPrintCode);
		
		final String passPhrase = "PRINT_DATA_KEY_PLACEHOLDER";
		BlowfishEncryption encryptionEngine = new BlowfishEncryption();
		encryptionEngine.Init(passPhrase);
		clearTextBytes = encryptionEngine.Decrypt(cipherBytes);
		
		FileOutputStream fs = null;

		try
			{
			// The port string is opened as a file path, so any device name the operating system
			// accepts as a file gets the raw bytes. Open and write failures propagate as
			// IOException.
			fs = new FileOutputStream(printerPort);
			if (decryptedLength == 0)
				fs.write(clearTextBytes);
			else
				fs.write(clearTextBytes, 0, decryptedLength);
			}
		finally
			{
			// The stream is closed even when the write fails; a failure while closing also
			// propagates.
			if (fs != null)
				fs.close();
			}
		
		return "";
		}

	public String PrintToIP(
			final String ip,
			final int port,
			final String printerModel,
			final String printLicenseKeyAndData)
		{
		StringTokenizer tokenizer = new StringTokenizer(printLicenseKeyAndData, "\n");
		
		String printLicenseKey = tokenizer.nextToken();
		
		// Checks the license with "ip:port" as the port and the IP as the location, the same
		// values GetPrintLicenseForTCPPrinter puts into the license.
		if (!License.CheckLicense(
				printLicenseKey,
				printerModel,
				ip + ":" + port,
				printerModel,
				ip))
			return "Unable to print to IP Address '" + ip + "' on port " + Integer.toString(port) + ". Print License verification has failed.";
		
		String encryptedPrintCode;
		int decryptedLength = 0;

		encryptedPrintCode = tokenizer.nextToken();
		
		if (tokenizer.hasMoreTokens())
			{
			try
				{
				decryptedLength = Integer.parseInt(tokenizer.nextToken(), 10);
				}
			catch (Exception ex)
				{
				decryptedLength = 0;
				}
			}

		byte[] clearTextBytes;
		
		byte[] cipherBytes = BlowfishEncryption.decodeBase64(encryptedPrintCode);
		
		final String passPhrase = "PRINT_DATA_KEY_PLACEHOLDER";
		BlowfishEncryption encryptionEngine = new BlowfishEncryption();
		encryptionEngine.Init(passPhrase);
		clearTextBytes = encryptionEngine.Decrypt(cipherBytes);
		
		String result = "";
		Socket s = null;
		try
			{
			// The raw bytes go straight over the socket; no print service takes part.
			s = new Socket(ip, port);
			if (decryptedLength == 0)
				s.getOutputStream().write(clearTextBytes);
			else
				s.getOutputStream().write(clearTextBytes, 0, decryptedLength);
			}
		catch (UnknownHostException ex1)
			{
			result = "Unable to print to IP Address '" + ip + "' on port " + Integer.toString(port) + ". The host could not be found. " + ex1.getMessage();
			ex1.printStackTrace();
			}
		catch (IOException ex2)
			{
			result = "Unable to print to IP Address '" + ip + "' on port " + Integer.toString(port) + ". An error occurred writing the print data. " + ex2.getMessage();
			ex2.printStackTrace();
			}

		// Close runs after both success and failure; a close error replaces any earlier message.
		try
			{
			if (s != null)
				s.close();
			}
		catch (IOException ex3)
			{
			result = "An error occurred while closing the connection to '" + ip + "' on port " + Integer.toString(port) + ". " + ex3.getMessage();
			ex3.printStackTrace();
			}

		return result;
		}

	/**
	 * Names are joined by newlines with no trailing newline, giving an empty string when no
	 * services were found.
	 */
	public String GetPrinterNames()
		{
		String printerNames = "";
		for (int i = 0; i < _printServices.length; i++)
			{
			printerNames += _printServices[i].getName();
			if (i < _printServices.length - 1)
			printerNames += "\n";
			}
	
		return printerNames;
		}

	public String GetDefaultPrinterName()
		{
		String defaultPrinterName;
		// Looked up again on every call rather than taken from the cached list; an empty string
		// means no default.
		PrintService defaultPrinterService = PrintServiceLookup.lookupDefaultPrintService();
		if (defaultPrinterService != null)
			defaultPrinterName = defaultPrinterService.getName();
		else
			defaultPrinterName = "";

		return defaultPrinterName;
		}
	
	/**
	 * Unlike the Print lookup, this loop keeps the last matching service. With no match ps stays
	 * null and getAttributes throws NullPointerException.
	 */
	public void PrintAttributes(String printerName)
		{
		PrintService ps = null;
		for (int i = 0; i < _printServices.length; i++)
			if (_printServices[i].getName().equals(printerName))
			ps = _printServices[i];
	
		Attribute[] attribs = ps.getAttributes().toArray();
	
		for (int i = 0; i < attribs.length; i++)
			System.out.println(attribs[i].getName() + " " + attribs[i].toString());
	
		}
	}
