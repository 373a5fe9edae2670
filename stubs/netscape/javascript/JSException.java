// Stand-in for the browser's LiveConnect: the error that a JavaScript call raises.
package netscape.javascript;

/**
 * Only a no-message constructor here; the real JSException also takes a message.
 */
public class JSException extends RuntimeException
	{
	private static final long serialVersionUID = 1L;
	}
