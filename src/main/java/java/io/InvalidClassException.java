package java.io;

/**
 * Thrown when the Serialization runtime detects one of the following
 * problems with a Class.
 * <ul>
 * <li> The serial version of the class does not match that of the class
 *      descriptor read from the stream
 * <li> The class contains unknown datatypes
 * <li> The class does not have an accessible no-arg constructor
 * </ul>
 */
public class InvalidClassException extends ObjectStreamException {
    /**
     * Name of the invalid class.
     *
     * @serial
     */
    public String classname;

    /**
     * Report an InvalidClassException for the reason specified.
     *
     * @param reason String describing the reason for the exception.
     */
    public InvalidClassException(String reason) { super(reason); }

    /**
     * Constructs an InvalidClassException object.
     *
     * @param classname String name of the invalid class
     * @param reason Description of the reason for the exception.
     */
    public InvalidClassException(String classname, String reason) {
	super(reason);
	// classname is kept apart from the reason so getMessage can prefix it.
	this.classname = classname;
    }

    /**
     * Produce the message and include the classname, if present.
     */
    public String getMessage() {
	String msg = super.getMessage();
	// With no class name (the one-argument constructor), the reason is returned unchanged.
	// Otherwise the result is "name; reason", and a null reason prints as "null".
	if (classname == null)
	    return msg;
	else
	    return classname + "; " + msg;
    }
}
