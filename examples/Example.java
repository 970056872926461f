/*
 * Hashes each argument's UTF-8 bytes, prints the digest in hex beside the argument, and tallies
 * repeats in a map keyed by argument.
 */
import com.dratelio.security.SHA_1;
import com.dratelio.util.ByteConverter;
import com.dratelio.util.HashMap;

/** Prints the SHA-1 digest of each argument, counting repeated arguments with the library's HashMap. */
public class Example {
    public static void main(String[] args) throws Exception {
        HashMap seen = new HashMap();
        for (int i = 0; i < args.length; i++) {
            byte[] data = args[i].getBytes("UTF-8");
            int[] words = SHA_1.digestMessage(data, data.length, 5);
            byte[] digest = new byte[20];
            for (int w = 0; w < 5; w++)
                ByteConverter.intToLSB(words[w], digest, 4 * w);
            StringBuffer hex = new StringBuffer();
            // Or-ing 0x100 makes three hex digits and substring(1) drops the 1, so 0x0a gives
            // "10a", then "0a".
            for (int b = 0; b < digest.length; b++)
                hex.append(Integer.toHexString((digest[b] & 0xff) | 0x100).substring(1));
            Object count = seen.get(args[i]);
            // Counts are kept as strings; a first sighting stores "1".
            seen.put(args[i], String.valueOf(count == null ? 1 : Integer.parseInt((String) count) + 1));
            System.out.println(hex + "  " + args[i] + " (seen " + seen.get(args[i]) + ")");
        }
        System.out.println("sqrt(2) = " + Math.sqrt(2.0));
    }
}
