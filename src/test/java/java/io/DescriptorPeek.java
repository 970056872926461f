package java.io;

/** Test helper: the package-private parts of an ObjectStreamClass, for tests outside java.io. */
public class DescriptorPeek {
    public static String fields(ObjectStreamClass osc) {
        if (osc.fields == null)
            return "null";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < osc.fields.length; i++)
            sb.append(i == 0 ? "" : ",").append(osc.fields[i].name).append(' ').append(osc.fields[i].signature);
        return sb.toString();
    }

    public static boolean hasWriteObject(ObjectStreamClass osc) {
        return osc.hasWriteObject;
    }
}
