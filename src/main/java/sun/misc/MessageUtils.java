/*
 * Expands placeholders in a message template: "%" followed by a decimal digit n is replaced by the
 * n-th entry of a parameter array, and "%" followed by any other character emits that character
 * alone. The one-, two- and three-argument overloads pack their values into an array and call the
 * array form. The substProp variants take the template from the named system property. main runs
 * the array form with its first argument as the template and its remaining arguments as
 * parameters.
 */
package sun.misc;

public
class MessageUtils {
    /** A driver for testing **/
    public static void main(String[] m) {
	// The template is dropped from the arguments, so "a%0c b" gives parameters {"b"} and prints ">
	// result = abc".
	String[] t = new String[m.length - 1];
	System.arraycopy(m, 1, t, 0, m.length - 1);
	System.out.println(new StringBuffer("> result = ").append(subst(m[0], t)).toString());
    }

    /** Replace parameters */
    public static
    String subst(String s,String paramValue) {
        return subst(s,new String[]{paramValue});
    }
    public static
    String subst(String s,String paramValue1,String paramValue2) {
        return subst(s,new String[]{paramValue1,paramValue2});
    }
    public static
    String subst(String s,String paramValue1,String paramValue2,String paramValue3) {
	String[] paramValues = new String[3];
	paramValues[0] = paramValue1;
	paramValues[1] = paramValue2;
	paramValues[2] = paramValue3;
        return subst(s,paramValues);
    }

    /** Scan the string, substituting anything preceeded by % for a member of the parameter array.
     @param s A String
     @param params a String array
    */
    public static 
    String subst(String s,String [] params) { 
        StringBuffer result = new StringBuffer(); 
        int lastpos = s.length(); 

        // Trace of "%0 is %%" with params {"x"}: "%0" appends params[0] and skips the digit, the
        // spaces and "is" are copied, and "%%" appends a single '%', giving "x is %".
        for (int i = 0; i >= 0 && i < lastpos; i++) { 
            char ch = s.charAt(i); 
            switch(ch) { 
              case '%': 
                // A '%' at the very end has no following character, so it is dropped and nothing
                // is appended.
                if (i + 1 < lastpos) {
                    // Only one character is read, so "%12" becomes params[1] followed by the
                    // literal '2'.
                    int j = Character.digit(s.charAt(i+1),10);
                    if (j == -1) {
                        result.append(s.charAt(i+1));
                        i++;
                    } else if (j < params.length) {
                        result.append(params[j]); 
                        i++;
                    }
		}
                break; 
              default: 
                result.append(ch); 
                break; 
            }
        }
        return result.toString(); 
    } 

    /** Substitute into a system property */
    public static
    String substProp(String key,String paramValue) {
        return subst(System.getProperty(key),paramValue);
    }
    public static
    String substProp(String key,String paramValue1,String paramValue2) {
        return subst(System.getProperty(key),paramValue1,paramValue2);
    }
    public static
    String substProp(String key,String paramValue1,String paramValue2,String paramValue3) {
        return subst(System.getProperty(key),paramValue1,paramValue2,paramValue3);
    }
}
