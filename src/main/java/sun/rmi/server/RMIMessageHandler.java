package sun.rmi.server;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Message texts of the RMI runtime, read from the resource
 * &lt;name&gt;.properties beside this class; {0} and {1} in a text stand
 * for the arguments.
 */
public class RMIMessageHandler {

    private final Properties messages = new Properties();

    public RMIMessageHandler(final String name) {
	AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
		InputStream in =
		    RMIMessageHandler.class.getResourceAsStream(name + ".properties");
		if (in != null) {
		    try {
			try {
			    messages.load(in);
			} finally {
			    in.close();
			}
		    } catch (IOException e) {
			// no texts: getMessage falls back to the id
		    }
		}
		return null;
	    }
	});
    }

    public String getMessage(String id, String arg) {
	return format(id, new Object[] { arg });
    }

    public String getMessage(String id, String arg0, String arg1) {
	return format(id, new Object[] { arg0, arg1 });
    }

    private String format(String id, Object[] args) {
	String text = messages.getProperty(id);
	if (text == null) {
	    StringBuffer b = new StringBuffer(id);
	    for (int i = 0; i < args.length; i++)
		b.append(' ').append(args[i]);
	    return b.toString();
	}
	return MessageFormat.format(text, args);
    }
}
