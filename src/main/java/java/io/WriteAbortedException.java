/*
 * Carries the exception that aborted a write in detail; getMessage appends detail's text after ";
 * " when detail is set.
 */
package java.io;

public class WriteAbortedException extends ObjectStreamException {
    public Exception detail;

    public WriteAbortedException(String s, Exception e) {
	super(s);
	detail = e;
    }

    public String getMessage() {
	String s = super.getMessage();
	return (detail == null) ? s : (s + "; " + detail);
    }
}
