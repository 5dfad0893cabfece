/*
 * Static helpers shared across the app. They split byte buffers into tokens on spaces and commas,
 * read length-prefixed records from streams, and convert between Date and integer keys of the form
 * year*10000+month*100+day. They also provide a stable index merge sort, fixed-point text
 * conversion, and drawing of clipped text, progress bars, nutrient bars and checkboxes. addDays
 * and daysBetween work through keyToDate and dateToKey, so both depend on the default Calendar.
 * drawClippedText keeps the caller's clip in one shared static Rect.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Utils {
    /**
     * Indexed by month minus one, as formatMonthDay does.
     */
    public static final String[] MONTHS
    = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Scratch rectangle that holds the caller's clip while drawClippedText draws. It is shared by
     * every call.
     */
    private static Rect savedClip = new Rect();

    /**
     * With an empty array max is -1, so the loop never runs and the result is 0.
     */
    public static final int splitTokens(byte[] input, int[] starts, int[] ends) {
        return splitTokensRange(input, 0, input.length - 1, starts, ends);
    }

    /**
     * Splits input[min..max] (max inclusive) into tokens separated by runs of spaces (0x20) and
     * commas (0x2c). It writes each token's inclusive start and end into starts and ends and
     * returns the count, so both arrays need room for every token. For example, the bytes "ab, c"
     * from 0 to 4 give starts {0,4}, ends {1,4} and a result of 2.
     */
    public static final int splitTokensRange(byte[] input, int min, int max, int[] starts, int[] ends) {
        int tokenIndex = 0;
        int tokenStart = 0;
        int state = 0;
        final int INTOKEN = 2;
        final int OUTOFTOKEN = 1;

        state = OUTOFTOKEN;
        for (int i = min; i <= max; i++) {
            byte c = input[i];
            switch (state) {
                case INTOKEN:
                    // A separator ends the token at the byte before it. Further separators are
                    // passed over in the out-of-token state, so no empty token is ever produced.
                    if (c == 0x20 || c == 0x2c) {
                        ends[tokenIndex] = i-1;
                        tokenIndex++;
                        state = OUTOFTOKEN;
                    }
                    break;
                case OUTOFTOKEN:
                    if (c != 0x20 && c != 0x2c) {
                        tokenStart = i;
                        starts[tokenIndex] = tokenStart;
                        state = INTOKEN;
                    }
                    break;
            }
        }

        // A token still open when the range ends runs to max inclusive.
        if (state == INTOKEN) {
            ends[tokenIndex] = max;
            tokenIndex++;
        }

        return tokenIndex;
    }

    // align: -1 left, 0 centered, 1 right.
    public static final void drawClippedText(Graphics g, String text, Font font, int color, int align, Rect rect) {
        // Centers the font vertically: a 20-pixel rect with a 12-pixel font puts the text top at
        // rect.y + 4.
        final int y = rect.y + (rect.height - font.getHeight()) / 2;
        g.setColor(color);
        g.setFont(font);
        savedClip.setBounds(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        // clipRect intersects with the caller's clip, so text cannot spill outside rect. The saved
        // clip is restored afterwards.
        g.clipRect(rect.x, rect.y, rect.width, rect.height);
        // An align value other than -1, 0 or 1 draws nothing, but the clip is still restored.
        if (align == -1) {
            g.drawString(text, rect.x, y, Graphics.LEFT | Graphics.TOP);
        }
        else if (align == 0) {
            g.drawString(text, rect.x + rect.width/2, y, Graphics.HCENTER | Graphics.TOP);
        }
        else if (align == 1) {
            g.drawString(text, rect.x + rect.width, y, Graphics.RIGHT | Graphics.TOP);
        }
        g.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);
    }

    /**
     * The resource is looked up relative to the callback's class. The stream is closed even when
     * reading throws.
     */
    public static final void readResource(String name, RecordCallback cb) throws java.io.IOException {
        InputStream in = cb.getClass().getResourceAsStream(name);
        try {
            Utils.readRecords(in, cb);
        } finally {
            in.close();
        }
    }

    /**
     * Only the first buf.length bytes of buf.data are read, so unused capacity at the end is
     * ignored.
     */
    public static final void readBuffer(ByteBuffer buf, RecordCallback cb) throws java.io.IOException {
        InputStream in = new ByteArrayInputStream(buf.data, 0, buf.length);
        Utils.readRecords(in, cb);
        in.close();
    }

    /**
     * Each record is a 2-byte big-endian length followed by that many bytes. handleChunk receives
     * the record index, the stream offset of the record's length prefix, the length and the
     * buffer, and stops reading by returning true. For example, 00 03 followed by three bytes
     * arrives as index 0, offset 0, length 3, and the next record's offset is 5.
     */
    public static final void readRecords(InputStream in, RecordCallback cb) throws java.io.IOException {
        byte[] data = new byte[1024];

        // Read data.
        int b = 0;
        int len = 0;
        int totalLen = 0;
        boolean done = false;
        int index = 0;
        b = in.read();
        while (b != -1) {
            // High byte first: 0x01 then 0x2C gives (1<<8)+44 = 300.
            len = b & 0x00ff;
            b = in.read();
            len = (len << 8) + (b & 0x00ff);

            // A record longer than the buffer gets a larger one, and a stream may give fewer bytes
            // than asked, so reading goes on until the whole record is in.
            if (len > data.length) {
                data = new byte[len];
            }
            int got = 0;
            while (got < len) {
                int n = in.read(data, got, len - got);
                // If the stream ends mid-record, the callback still receives the record with only
                // the bytes that arrived.
                if (n == -1) {
                    break;
                }
                got += n;
            }
            // One buffer is reused for all records, so a callback that keeps the data must copy
            // it. Bytes past len may be left over from a longer earlier record.
            done = cb.handleChunk(index, totalLen, len, data);
            if (done) {
                break;
            }

            // Adding the 2-byte prefix makes totalLen the offset where the next record's prefix
            // starts.
            totalLen += 2 + len;

            b = in.read();
            index++;
        }
    }

    public static final int dateToKey(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence +1. Keys therefore sort in calendar order as plain
        // integers.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int key = year*10000 + month*100 + day;
        return key;
    }

    public static final Date keyToDate(int index) {
        // Splits a key by division: year is index/10000, month is index/100 minus year*100, and
        // day is what remains.
        int year = index / 10000;
        int month = index / 100 - year*100;
        int day = index - year*10000 - month*100;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * No zero padding: month 3 and day 7 give "year/3/7".
     */
    public static final String formatDate(int index) {
        int year = index / 10000;
        int month = index / 100 - year*100;
        int day = index - year*10000 - month*100;
        return (new StringBuffer(String.valueOf(year)))
                   .append("/")
                   .append(month)
                   .append("/")
                   .append(day).toString();
    }

    /**
     * Gives text such as "Mar 7". A month outside 1 to 12 makes the MONTHS lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String formatMonthDay(int index) {
        int year = index / 10000;
        int month = index / 100 - year*100;
        int day = index - year*10000 - month*100;
        return (new StringBuffer(String.valueOf(MONTHS[month - 1])))
                   .append(" ")
                   .append(day).toString();
    }

    /**
     * Adds days times 86,400,000 ms to noon of the key's day, then converts back with dateToKey.
     * Negative days go backwards, and month and year rollovers come from the Date arithmetic.
     */
    public static final int addDays(int dateKey, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(keyToDate(dateKey));
        // Counting from noon keeps a 23- or 25-hour day (a daylight saving change) from landing
        // on the wrong date.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        Date date = calendar.getTime();
        // 24L forces long arithmetic, so large day counts cannot overflow int.
        long newTime = date.getTime() + days*24L*60L*60L*1000L;
        return Utils.dateToKey(new Date(newTime));
    }

    public static final int daysBetween(int dateKey1, int dateKey2) {
        Date date1 = keyToDate(dateKey1);
        Date date2 = keyToDate(dateKey2);
        long timeDiff = date2.getTime() - date1.getTime();
        // Division truncates toward zero, so only whole 24-hour spans count. The result is
        // negative when dateKey2 is earlier.
        int daysDiff = (int)(timeDiff / (24L*60L*60L*1000L));
        return daysDiff;
    }

    /**
     * Returns a permutation of 0..n-1 listing indices in ascending order by cp. Only indices move,
     * never the data. The sort is stable, so equal elements keep their original order.
     */
    public static final int[] sortOrder(int n, IndexComparator cp) {
        // Allocate sort arrays.
        int[] a = new int[n];
        int[] dest = new int[n];

        // Initialize arrays.
        for (int i = 0; i < n; i++) {
            // Both arrays start as the identity because mergeSort swaps their roles at each level
            // and reads whichever holds the current run.
            a[i] = i;
            dest[i] = i;
        }

        // Start sort.
        mergeSort(a, dest, 0, n, 0, cp);

        return dest;
    }

    /**
     * Sorts dest[low..high), using src as scratch and swapping the two at each recursion level.
     * off is 0 on every call from sortOrder, since negating 0 keeps it 0.
     */
    private static void mergeSort(int src[], int dest[], int low, int high, int off, IndexComparator cp) {
        int length = high - low;

        // Insertion sort on smallest arrays.
        if (length < 7) {
            for (int i = low; i < high; i++) {
                for (int j = i; j > low && cp.compare(dest[j - 1], dest[j]) > 0; j--) {
                    int t = dest[j];
                    dest[j] = dest[j - 1];
                    dest[j - 1] = t;
                }
            }

            return;
        }

        // Recursively sort halves of dest into src.
        int destLow  = low;
        int destHigh = high;
        low  += off;
        high += off;
        int mid = (low + high) >> 1;
        mergeSort(dest, src, low, mid, -off, cp);
        mergeSort(dest, src, mid, high, -off, cp);

        // If list is already sorted, just copy from src to dest. This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if (cp.compare(src[mid - 1], src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // Takes from the lower half on ties, which keeps the merge stable.
            if (q >= high || (p < mid && cp.compare(src[p], src[q]) <= 0)) {
                dest[i] = src[p++];
            }
            else {
                dest[i] = src[q++];
            }
        }
    }

    // An unknown value shows as blank text.
    public static final String valueToText(int value) {
        String text;
        if (value == ItemRecord.UNKNOWN) {
            text = "";
        }
        else {
            text = FixedPoint.formatFixed(value, 2, true);
        }

        return text;
    }

    /**
     * Blank text and unparsable text both become ItemRecord.UNKNOWN, the missing-value marker.
     */
    public static final int textToValue(String text) {
        int value;
        // Trimming first makes whitespace-only text count as blank.
        text = text.trim();
        if (text.length() == 0) {
            value = ItemRecord.UNKNOWN;
        }
        else {
            try {
                value = FixedPoint.parseFixed(text);
            }
            catch (NumberFormatException ex) {
                value = ItemRecord.UNKNOWN;
            }
        }

        return value;
    }

    public static final void drawProgressBar(Graphics g, int x, int y, int w, int h, int percent, String text, int color, boolean border) {
        // Calculate text vertical position.
        int fontHeight = g.getFont().getHeight();
        // Relative to y. It is added when the string is drawn.
        int textY = (h - fontHeight) / 2;

        // Draw unfilled background.
        g.setColor(0xffffff);
        g.fillRect(x, y, w, h);

        // Draw border.
        if (border) {
            g.setColor(0x000000);
            // drawRect with w-1 and h-1 outlines exactly w by h pixels. The inner area then loses
            // one pixel per side, so x and y move in by one and w and h lose two each.
            g.drawRect(x, y, w - 1, h - 1);
            x++;
            y++;
            w--;
            w--;
            h--;
            h--;
        }

        // Draw progress.
        int progressWidth = (w * percent) / 100;
        if (progressWidth > w) {
            progressWidth = w;
        }
        g.setColor(color);
        g.fillRect(x, y, progressWidth, h);

        // Draw text with clipping to highlight the text based on progress.
        int textX = (w - g.getFont().stringWidth(text)) / 2;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The text is drawn twice under complementary clips, white over the filled part and black
        // over the empty part, so it stays readable wherever the fill edge falls.
        g.setClip(x, y, progressWidth, h);
        g.setColor(0xffffff);
        g.drawString(text, x + textX, y + textY, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + progressWidth, y, w - progressWidth, h);
        g.setColor(0x000000);
        g.drawString(text, x + textX, y + textY, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static final void drawNutrientBar(Graphics g, int x, int y, int w, int h, int value, int goal, int index, boolean border) {
        String text = FixedPoint.formatFixed(value, 0, false) + App.unitNames[index] + " " + App.nutrientNames[index];
        int percent = 0;
        // A zero goal or a non-positive value adds no percentage. percent stays 0, which gives an
        // empty bar in the first color.
        if (goal != 0 && value > 0) {
            // value is fixed point and only its whole part is compared with goal. A whole part of
            // 150 with goal 200 gives 75%.
            percent = FixedPoint.wholePart(value) * 100 / goal;
            text += " (" + percent + "%)";
        }

        int color;
        // Below 100% uses the first color, 100 to 109% the second, and 110% or more the third.
        if (percent < 100) {
            color = 0x008000;
        }
        else if (percent < 110) {
            color = 0xd3730b;
        }
        else {
            color = 0x800000;
        }

        Utils.drawProgressBar(g, x, y, w, h, percent, text, color, border);
    }

    public static final void drawCheckbox(Graphics g, Rect bounds, boolean checked) {
        // An 8-pixel box centered in bounds. The check fill is inset by 2, leaving a white gap
        // inside the grey outline.
        final int box = 8;

        // Calculate checkbox position.
        int x = bounds.x + (bounds.width - box) / 2;
        int y = bounds.y + (bounds.height - box) / 2;
        int w = box;
        int h = box;

        // Save current color.
        int color = g.getColor();

        // Draw check box.
        g.setColor(0xffffff);
        g.fillRect(x, y, w, h);
        g.setColor(0x808080);
        g.drawRect(x, y, w, h);
        if (checked) {
            g.setColor(0x000000);
            g.fillRect(x+2, y+2, w-3, h-3);
        }

        // Restore color.
        g.setColor(color);
    }

    public static final int parseIntOrZero(String num) {
        // Any text Integer.parseInt rejects gives 0, so a real 0 and bad input return the same
        // value.
        int result = 0;
        try {
            result = Integer.parseInt(num);
        }
        catch (NumberFormatException ex) { }

        return result;
    }

    public static final String valueOrBlank(int i) {
        // Zero shows as blank text, the display counterpart of parseIntOrZero.
        if (i == 0) {
            return "";
        }
        else {
            return String.valueOf(i);
        }
    }

    /**
     * Builds an nchecksum-character code from input, ignoring case. Each slot starts at i*7. For
     * each character found in chars, every slot is multiplied by that character's position plus
     * one and by a running counter, reduced modulo 11111, then increased by one. Each slot then
     * picks a character of sums by its value modulo 10. The same input and nchecksum always give
     * the same code.
     */
    public static final String checksumCode(String input, int nchecksum) {
        String inputUpper = input.toUpperCase();
        final String chars = "0189ABCDEFGHIJKL234567MNOPQRSTUVWXYZ";
        final String sums = "1238904567";

        int[] t = new int[nchecksum];
        int sum = 0;
        int index = 0;

        // Initialize.
        for (int i = 0; i < nchecksum; i++) {
            t[i] = i*7;
        }
        // The counter is seeded with the full input length, so characters outside chars still
        // affect the code through it.
        sum = inputUpper.length();

        // Scan.
        for (int i = 0; i < inputUpper.length(); i++) {
            char c = inputUpper.charAt(i);
            // indexOf gives -1 for characters not in chars, so index 0 means the character is
            // skipped.
            index = chars.indexOf(c) + 1;
            if (index != 0) {
                for (int j = 0; j < nchecksum; j++) {
                    // The counter keeps growing across characters and slots, so the order of the
                    // characters changes the code.
                    sum++;
                    t[j] = (t[j] * index * sum % 11111) + 1;
                }
            }
        }

        // Return code.
        String code = "";
        for (int i = 0; i < nchecksum; i++) {
            code += sums.charAt(t[i] % sums.length());
        }

        // Finished.
        return code;
    }

    public static final Vector withoutNulls(Vector vector) {
        // Builds a new Vector, and the argument is left unchanged.
        Vector result = new Vector(vector.size());
        for (int i = 0; i < vector.size(); i++) {
            if (vector.elementAt(i) != null) {
                result.addElement(vector.elementAt(i));
            }
        }

        return result;
    }

    /**
     * Elements must be NamedValue. Nulls are dropped, then the rest are ordered by text with
     * String.compareTo, which compares character codes and so is case-sensitive. Ties keep their
     * input order because sortOrder is stable.
     */
    public static final Vector sortedByName(Vector vector) {
        vector = withoutNulls(vector);
        final Vector items = vector;
        int[] order = Utils.sortOrder(vector.size(), new IndexComparator() {
            public int compare(int index1, int index2) {
                NamedValue item1 = (NamedValue)items.elementAt(index1);
                NamedValue item2 = (NamedValue)items.elementAt(index2);
                return item1.text.compareTo(item2.text);
            }
        });

        Vector result = new Vector(vector.size());
        for (int i = 0; i < vector.size(); i++) {
            result.addElement(vector.elementAt(order[i]));
        }

        return result;
    }

    /**
     * Null is accepted, and any exception from closing is swallowed.
     */
    public static final void closeQuietly(RecordStore recordStore) {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception ex) { }
        }
    }
}
