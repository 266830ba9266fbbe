/*
 * Reads a whole stream as UTF-8 text, joining its lines.
 */
package i.c.a.a.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtils {

    public final static Charset UTF8 = Charset.forName("UTF-8");

    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is, UTF8));
        // readLine strips line terminators and they are not added back, so "a\nb" yields "ab"; an
        // empty stream yields an empty string. The reader and the stream are left open.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }
}
