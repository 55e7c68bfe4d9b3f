/*
 * Builds ids by filling a pattern with blocks such as (date, FORMAT) and (iterator, N). The date
 * block becomes the current time in that SimpleDateFormat pattern, and the iterator block becomes
 * a counter zero-padded to N digits. The constructor reads N once, and getId substitutes the date
 * first, then the iterator. Only the first occurrence of each block is replaced; other text is
 * kept as is. The counter lives in a plain instance field.
 */
package com.ralderen.ultools.idgen.impl;

import com.ralderen.ultools.idgen.IdGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PatternBasedIdGenerator implements IdGenerator {

    private final String idPattern;

    private int noDigits = 0;

    private String iteratorFiller = "";

    private long counter;

    public PatternBasedIdGenerator(String pattern) {
        this.idPattern = (pattern != null) ? pattern : "";
        if (blockExists(idPattern, "iterator")) {
            // Without a comma in the iterator block the parameter is null, and parseInt throws
            // NumberFormatException.
            noDigits = Integer.parseInt(blockGetParam(idPattern, "iterator"));
            for (int i = noDigits; i > 0; i--) {
                this.iteratorFiller = iteratorFiller + "0";
            }
        }

        this.iteratorInit();
    }

    protected void iteratorInit() {
        counter = 0;
    }

    public String getId() {

        String result = idPattern;

        result = replaceDate(result);

        result = replaceIterator(result);

        return result;
    }

    private String replaceDate(String string) {

        if (blockExists(string, "date")) {
            String format = blockGetParam(string, "date");
            SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
            String date = dateFormatter.format(new Date());
            string = blockReplace(string, "date", date);
        }

        return string;
    }

    private String replaceIterator(String string) {

        if (blockExists(string, "iterator")) {
            long count = iteratorNext();

            String nb = iteratorFiller + Long.toString(count);

            // Keeps the last noDigits characters. With N=3, counter 7 gives "0007" then "007", and
            // 12345 gives "00012345" then "345".
            String iterator = nb.substring(nb.length() - noDigits);

            string = blockReplace(string, "iterator", iterator);
        }

        return string;
    }

    protected long iteratorNext() {
        counter++;
        // Wraps back to 1 after 10^18, keeping the value within long range.
        if (counter > 1000000000000000000L) {
            counter = 1;
        }
        return counter;
    }

    private String blockReplace(String source, String blockname, String blocknew) {

        if (!blockExists(source, blockname))
            return source;

        int begin = blockGetBegin(source, blockname);
        // The block ends at the first ')' after its '(', so the replacement removes '(' through
        // ')' inclusive.
        int end = source.indexOf(')', begin + 1);

        String result = source.substring(0, begin) + blocknew + source.substring(end + 1);

        return result;
    }

    private boolean blockExists(String source, String blockname) {

        return blockGetBegin(source, blockname) != -1;
    }

    private int blockGetBegin(String source, String blockname) {

        if (source == null || blockname == null)
            return -1;

        int test = -1;

        int begin;

        boolean in = true;

        // find an occurrence of blockname preceded only by spaces after the nearest '('
        do {
            test = source.indexOf(blockname, test + 1);

            if (test == -1)
                return -1;

            // The block starts at the nearest '(' before the name. The loop moves to the next
            // occurrence while anything other than spaces lies between them, as with the 'x' in
            // "(x date, y)".
            begin = source.lastIndexOf('(', test - 1);

            // No '(' before this occurrence, as for "date" inside "update": look further on.
            if (begin == -1)
                continue;

            byte[] b = source.substring(begin + 1, test).getBytes();

            in = false;
            for (byte c : b) {
                if (c != ' ') {
                    in = true;
                }
            }

        } while (in);

        // A block with no closing ')' after the name counts as absent.
        int posfin = source.indexOf(')', test);

        if (posfin == -1)
            return -1;

        return begin;
    }

    private String blockGetParam(String source, String blockname) {
        if (!blockExists(source, blockname))
            return null;

        int index = blockGetBegin(source, blockname);

        int end = source.indexOf(')', index + 1);
        int begin = source.indexOf(',', index + 1);

        if (begin == -1)
            return null;
        // A comma that only appears after the closing ')' belongs to later text, so the block has
        // no parameter.
        if (begin > end)
            return null;

        return source.substring(begin + 1, end).trim();

    }

}
