/*
 * Tests FilterCode. Its doFilter turns filter text such as START "k" || = "fig" into Filter
 * objects, and its retrieveFilter writes Filter objects back as text. The tests check each
 * operator word, the right grouping of || and &&, round trips of awkward values and of nested And
 * and Or trees, and that malformed text gives null.
 */
package com.ralderen.jtableex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralderen.jtableex.filter.And;
import com.ralderen.jtableex.filter.BeginWith;
import com.ralderen.jtableex.filter.Contains;
import com.ralderen.jtableex.filter.EndWith;
import com.ralderen.jtableex.filter.Equals;
import com.ralderen.jtableex.filter.Filter;
import com.ralderen.jtableex.filter.Greater;
import com.ralderen.jtableex.filter.GreaterEqual;
import com.ralderen.jtableex.filter.Lower;
import com.ralderen.jtableex.filter.LowerEqual;
import com.ralderen.jtableex.filter.NonBeginWith;
import com.ralderen.jtableex.filter.NonContains;
import com.ralderen.jtableex.filter.NonEndWith;
import com.ralderen.jtableex.filter.NonEquals;
import com.ralderen.jtableex.filter.Or;
import com.ralderen.jtableex.filter.RegEx;

import org.junit.Test;

public class FilterCodeTest {

    @Test
    public void filterTextAppliedToTableSelectsRows() {
        JTableEx table = new JTableEx(TableTestSupport.fruitModel());
        // The parsed filter keeps fig and kiwi in the Fruit column, and writing it back gives the
        // same text.
        table.getTableFilter().addFilter(0, FilterCode.doFilter("START \"k\" || = \"fig\""));
        assertEquals("[fig, kiwi]", TableTestSupport.column0(table));
        assertEquals("START \"k\" || = \"fig\"",
            FilterCode.retrieveFilter(table.getTableFilter().getFilterForColumn(0)));
    }

    @Test
    public void eachOperatorReadsAsItsFilter() {
        Object[][] cases = {
            {"=", Equals.class}, {"==", Equals.class}, {"<>", NonEquals.class}, {"!=", NonEquals.class},
            {">", Greater.class}, {">=", GreaterEqual.class}, {"<", Lower.class}, {"<=", LowerEqual.class},
            {"START", BeginWith.class}, {"!START", NonBeginWith.class}, {"END", EndWith.class},
            {"!END", NonEndWith.class}, {"LIKE", Contains.class}, {"!like", NonContains.class},
            {"REGEX", RegEx.class}};
        for (Object[] c : cases) {
            // The two spaces between operator and value are accepted, and the compare object is
            // the unquoted text v; the table shows both spellings of equals and not-equals, and
            // that !like is read regardless of case.
            Filter f = FilterCode.doFilter(c[0] + "  \"v\"");
            assertSame((String) c[0], c[1], f.getClass());
            assertEquals("v", f.getCompareObject());
        }
    }

    @Test
    public void operatorsGroupToTheRight() {
        // Without parentheses the right side binds first: a || b && c is read as a || (b && c), so
        // the second part of the Or is the And.
        Or or = (Or) FilterCode.doFilter("> \"b\" || = \"x\" && < \"p\"");
        assertEquals("b", or.getFilter1().getCompareObject());
        And and = (And) or.getFilter2();
        assertSame(Equals.class, and.getFilter1().getClass());
        assertEquals("p", and.getFilter2().getCompareObject());
    }

    @Test
    public void writtenFilterReadsBackTheSame() {
        // The value holds a semicolon, double and single quotes and a backslash, and every filter
        // kind must read it back unchanged.
        String value = "a;b \"q\" c\\d 'e'";
        // A semicolon inside the quotes is written as a backslash followed by a comma.
        assertEquals("= \"a\\,b\"", FilterCode.retrieveFilter(f(new Equals(), "a;b")));
        Filter[] kinds = {new Equals(), new NonEquals(), new Greater(), new GreaterEqual(), new Lower(),
            new LowerEqual(), new BeginWith(), new NonBeginWith(), new EndWith(), new NonEndWith(),
            new Contains(), new NonContains(), new RegEx()};
        for (Filter k : kinds) {
            Filter back = FilterCode.doFilter(FilterCode.retrieveFilter(f(k, value)));
            assertSame(k.getClass(), back.getClass());
            assertEquals(value, back.getCompareObject());
        }
        And and = (And) FilterCode.doFilter(FilterCode.retrieveFilter(
            new And(f(new Contains(), "x;y"), f(new Lower(), "\""))));
        assertEquals("x;y", and.getFilter1().getCompareObject());
        assertEquals("\"", and.getFilter2().getCompareObject());
        // a test joined on the left keeps its grouping
        Or or = (Or) FilterCode.doFilter(FilterCode.retrieveFilter(new Or(new And(f(new Equals(), "a"),
            f(new Equals(), "b")), f(new Equals(), "c"))));
        assertEquals("b", ((And) or.getFilter1()).getFilter2().getCompareObject());
        assertEquals("c", or.getFilter2().getCompareObject());
        // An And of two Ors reads back as an And whose two parts are each still an Or.
        and = (And) FilterCode.doFilter(FilterCode.retrieveFilter(new And(new Or(f(new Equals(), "a"),
            f(new Equals(), "b")), new Or(f(new Equals(), "c"), f(new Equals(), "d")))));
        assertEquals("b", ((Or) and.getFilter1()).getFilter2().getCompareObject());
        assertEquals("d", ((Or) and.getFilter2()).getFilter2().getCompareObject());
    }

    @Test
    public void malformedTextGivesNull() {
        // Each entry must be rejected: empty text, an unquoted or unclosed value, an operator with
        // no test before it, a bare value, unbalanced or empty parentheses, an unquoted number, a
        // trailing &&, and a value ending in a lone backslash.
        String[] bad = {"", "= x", "= \"open", "&& = \"a\"", "\"a\"", "(= \"a\"", "= \"a\")", "()", "= 12", "= \"a\" &&",
            "= \"a\\"};
        for (String s : bad) {
            assertNull(s, FilterCode.doFilter(s));
        }
    }

    /**
     * Sets the compare value and returns the same filter, so that filters can be built inline.
     */
    private static Filter f(Filter f, String value) {
        f.setObject(value);
        return f;
    }
}
