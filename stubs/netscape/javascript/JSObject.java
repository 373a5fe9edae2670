// Stand-in for the browser's LiveConnect, which its Java plug-in hands to the applet:
// the page's window, whose JavaScript functions are only printed when called.
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject
	{
	public static JSObject getWindow(Applet applet) throws JSException
		{
		return new JSObject();
		}

	public Object call(String methodName, Object[] args) throws JSException
		{
		System.out.println("JavaScript: " + methodName + "(" + (args == null ? "" : Arrays.toString(args)) + ")");
		// Always null here; the real call returns the JavaScript function's result.
		return null;
		}
	}
