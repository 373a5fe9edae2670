// Stand-in for the web page and the browser's Java plug-in that host the applet: it loads the
// applet as the browser does, then calls the public method named on the command line with the
// arguments that follow, as the page's JavaScript does, and prints what it returns.
// A method that the applet lacks is looked for on its printers (Printers.PrintAttributes).
import java.lang.reflect.Method;

public class Page
	{
	public static void main(String[] args) throws Exception
		{
		BarTenderPrintClient applet = new BarTenderPrintClient();
		applet.init();
		applet.start();
		if (args.length == 0)
			return;

		for (Object target : new Object[] { applet, applet._printers })
			for (Method method : target.getClass().getMethods())
				if (method.getName().equals(args[0]) && method.getParameterCount() == args.length - 1)
					{
					Class<?>[] types = method.getParameterTypes();
					Object[] values = new Object[types.length];
					for (int i = 0; i < types.length; i++)
						values[i] = types[i] == int.class ? (Object) Integer.valueOf(args[i + 1]) : args[i + 1];
					Object result = method.invoke(target, values);
					if (method.getReturnType() != void.class)
						System.out.println(result);
					return;
					}

		System.out.println("The applet has no method " + args[0] + " with " + (args.length - 1) + " arguments.");
		}
	}
