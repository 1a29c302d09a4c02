/*
 * Parses the stamp and converts the elapsed milliseconds to whole days, truncating: a stamp 47
 * hours old gives 1, and 49 hours gives 2.
 */
package flamengo.papeldeparede.vikkynsnorth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Time arithmetic on the stored entry time.
 */
public class StorageUtils {

    /**
     * Whole days from a "yyyy-MM-dd HH:mm:ss" stamp (default time zone) to now; 0 for a stamp that
     * cannot be read.
     */
    public static long daysSince(String stamp) {
        try {
            // A new formatter is made per call, because SimpleDateFormat instances are not
            // thread-safe.
            Date then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp);
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - then.getTime());
        } catch (ParseException e) {
            return 0;
        }
    }
}
