/*
 * An applet that lets page script request print licenses and send encrypted print data to
 * printers. It delegates the printing to a Printers instance and the licensing to the License
 * class. On start it calls the page's OnJavaClientLoad function so the script knows it can call
 * the applet's methods. Each entry point that reaches printers, files, sockets or the network
 * interface runs inside AccessController.doPrivileged, so the applet's own permissions apply
 * rather than those of the calling script. Results return as strings, and an empty string means
 * success. init must run before any printing method.
 */
import java.applet.Applet;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.print.PrintException;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class BarTenderPrintClient extends Applet
	{
	private static final long serialVersionUID = 5138165787999385214L;
	/**
	 * Created in init and shared by every print and printer-name method; it stays null until init
	 * runs, so calls made earlier throw NullPointerException.
	 */
	Printers _printers;
	private static final String _version = "2.0.2";
	
	@Override
	public void init()
		{
		_printers = new Printers();
		}

	@Override
	public void start()
		{
		JSObject win;
		
		try
			{
			System.out.println("Version test: " + _version);
			// getWindow throws JSException when the applet has no script access to its page; the
			// catch only logs the exception, so loading goes on without the callback.
			win = JSObject.getWindow(this);
			// A null argument array calls the page function with no arguments.
			win.call("OnJavaClientLoad", (Object[]) null);
			}
		catch (JSException ex)
			{
			ex.printStackTrace();
			}
		}

	public void printVersion()
		{
		System.out.println("Version: " + _version);
		}
	
	/// <summary>
    /// Print the license-checked, encrypted print data to the specified printer.
    /// </summary>
    /// <param name="printerName">The name of the printer to print to.</param>
    /// <param name="printJobNamePrefix">The name to give the print job.</param>
    /// <param name="encryptedPrintCode">The print license key and the encrypted print data.</param>
    /// <param name="printerModel">The printer model that is going to be printed to.</param>
    /// <returns>The empty string on success, or an error message on failure.</returns>
	public String Print(
			final String printerName,
			final String printerModel,
			final String printJobNamePrefix,
			final String encryptedPrintCode)
		{
		// doPrivileged returns whatever run returns, so the caller gets either the string from
		// Printers.Print or the message built here. Only PrintException is caught; a missing data
		// line (NoSuchElementException) or other runtime failures reach the script.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
			{
			public String run()
				{
				String message;
				
				try
					{
					// GetIP supplies the local host address as the location, which the license
					// must match.
					message = _printers.Print(printerName, printerModel, printJobNamePrefix, encryptedPrintCode, GetIP());
					}
				catch (PrintException ex)
					{
					System.out.println("Print error: " + ex.getMessage());
					message = "Unable to print to printer " + printerName + ". Error occurred: " + ex.getMessage();
					}
				
				return message;
				}
			});
		}

	public String PrintToPort(
			final String printerPort,
			final String printerModel,
			final String printCode)
		{
		String message = AccessController.doPrivileged(new PrivilegedAction<String>()
			{
			public String run()
				{
				String message;
				
				try
					{
					message = _printers.PrintToPort(printerPort, printerModel, printCode, GetIP());
					}
				catch (IOException ex)
					{
					System.out.println("Print error: " + ex.getMessage());
					message = "Unable to print to port " + printerPort + ". Error occurred: " + ex.getMessage();
					}
				
				return message;
				}
			});
		
		// The page is repainted only on this path, after the privileged write has finished.
		this.repaint();
		
		return message;
		}
	
	public String PrintToIP(
			final String ip,
			final int port,
			final String model,
			final String printCode)
		{
		// Nothing is caught here because Printers.PrintToIP already turns socket failures into
		// message strings.
		return AccessController.doPrivileged(new PrivilegedAction<String>()
			{
			public String run()
				{
				return _printers.PrintToIP(ip, port, model, printCode);
				}
			});
		}
	
	/**
	 * Runs without doPrivileged and returns the names found when Printers was constructed, one per
	 * line.
	 */
	public String GetPrinterNames()
		{
		return _printers.GetPrinterNames();
		}

	public String GetDefaultPrinterName()
		{
		return _printers.GetDefaultPrinterName();
		}

	public String GetPrintLicense(final String printerName, final String printerPort, final String printerModel)
		{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
			{
			public String run()
				{
				printVersion();
				// The location is this machine's address, and the port is passed through exactly
				// as the caller gave it.
				return License.GetLicense(printerName, printerPort, printerModel, GetIP());
				}
			});
		}
	
	public String GetPrintLicenseForTCPPrinter(final String printerName, final String printerIP, final String printerPort, final String printerModel)
		{
		return AccessController.doPrivileged(new PrivilegedAction<String>()
			{
			public String run()
				{
				printVersion();
				// For network printers the port field holds "ip:port", such as "host:9100", and
				// the location is the printer's IP. This matches the values Printers.PrintToIP
				// checks against.
				return License.GetLicense(printerName, printerIP + ":" + printerPort, printerModel, printerIP);
				}
			});
		}
	
	/**
	 * When the local host name cannot be resolved, or any other failure occurs, it falls back to
	 * the loopback address, so a location string is always produced.
	 */
	private String GetIP()
		{
		printVersion();
		return AccessController.doPrivileged(new PrivilegedAction<String>()
			{
			public String run()
				{
				try
					{
					return InetAddress.getLocalHost().getHostAddress();
					}
				catch (UnknownHostException e)
					{
					return "127.0.0.1";
					}
				catch (Exception e)
					{
					e.printStackTrace();
					return "127.0.0.1";
					}
				}
			});
		}
	}
