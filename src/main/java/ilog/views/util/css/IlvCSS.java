/*
 * Parses CSS style sheet texts into an ordered list of rules and answers, for a node of a tree
 * reached through an IlvCSSModel, which declarations apply. setRules parses each sheet and
 * replaces the rule list, while getDeclarations finds the path from the root to the node, keeps
 * the rules whose selector chain matches that path, sorts them by specificity and then by
 * definition order, and merges their declarations so that later rules overwrite earlier ones.
 * Results are cached per node identity together with the root and the pseudo-class list. The cache
 * is dropped by clear and by setRules, so clear must be called whenever the model's nodes or
 * attributes change.
 */
package ilog.views.util.css;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CSS engine. It holds the rules of style sheets and computes, for a node of
 * a tree described by an {@link IlvCSSModel}, the declarations of the rules
 * whose selectors match it.
 * <p>
 * Selectors are made of simple selectors joined by the descendant combinator
 * (white space); a simple selector is a type (or <code>*</code>) followed by any
 * of <code>#id</code>, <code>.class</code>, <code>:pseudo</code>,
 * <code>[attr]</code>, <code>[attr=v]</code>, <code>[attr&gt;v]</code> and
 * <code>[attr&lt;v]</code>. The value <code>v</code> is a literal (quoted or a
 * number), or the name of another attribute of the same node. Declarations of
 * more specific rules override those of less specific ones; among rules of equal
 * specificity the last one wins.
 */
public class IlvCSS {

    /**
     * The rules are kept in definition order across all sheets; each rule's order field equals its
     * index here, and it breaks ties between rules of equal specificity.
     */
    private List rules = new ArrayList();

    // node -> {root, pseudo-class key, declarations}
    private final Map cache = new IdentityHashMap();

    /**
     * Creates an engine with no rules.
     */
    public IlvCSS() {
    }

    /**
     * Forgets the declarations computed for nodes so far. Call it when the
     * nodes or their attributes may have changed.
     */
    public void clear() {
        // The cache compares nodes by identity, not equals, so two equal but distinct node objects
        // get separate entries.
        cache.clear();
    }

    /**
     * Replaces the rules by those of the given style sheets, in order.
     * @param sheets the style sheet texts, or <code>null</code> for none
     * @throws IllegalArgumentException when a sheet is not valid CSS; the
     *         rules are then left unchanged
     */
    protected void setRules(String[] sheets) {
        // The rules are built into a fresh list, so an exception thrown by parse leaves the
        // current list and cache untouched; numbering continues across sheets, so a later sheet
        // wins ties.
        List list = new ArrayList();
        for (int i = 0; sheets != null && i < sheets.length; i++) {
            parse(sheets[i], list);
        }
        rules = list;
        cache.clear();
    }

    /**
     * Returns the declarations of the rules that match a node.
     * @param model the model describing the tree
     * @param root the root of the tree holding the node
     * @param node the node
     * @param pseudoClasses the pseudo classes the node is in, or <code>null</code>
     * @return a map of property name to value (a string)
     */
    public Map getDeclarations(IlvCSSModel model, Object root, Object node,
                               String[] pseudoClasses) {
        // The key depends on array order: {"hover","focus"} gives "[hover, focus]", and the same
        // pseudo classes in another order miss the cache.
        String key = pseudoClasses == null ? "" : Arrays.asList(pseudoClasses).toString();
        Object[] cached = (Object[]) cache.get(node);
        // A cached result is reused only for the same root object and the same pseudo-class key;
        // otherwise it is recomputed and replaces the entry.
        if (cached != null && cached[0] == root && key.equals(cached[1])) {
            return (Map) cached[2];
        }
        List path = new ArrayList();
        // When the node is not reachable from the root, the path is just the node, so only
        // single-part selectors can match: any descendant part finds no ancestor.
        if (!findPath(model, root, node, path)) {
            path.clear();
            path.add(node);
        }
        List matched = new ArrayList();
        for (int i = 0; i < rules.size(); i++) {
            Rule r = (Rule) rules.get(i);
            if (r.matches(model, path, pseudoClasses)) {
                matched.add(r);
            }
        }
        // Ascending specificity, then ascending order, means the putAll below lets the most
        // specific rule win, and among equals the last defined; ".a" (100) overrides "panel" (1).
        Collections.sort(matched, new Comparator() {
            public int compare(Object a, Object b) {
                Rule r1 = (Rule) a, r2 = (Rule) b;
                return r1.specificity != r2.specificity
                    ? (r1.specificity < r2.specificity ? -1 : 1)
                    : r1.order - r2.order;
            }
        });
        Map res = new LinkedHashMap();
        for (int i = 0; i < matched.size(); i++) {
            res.putAll(((Rule) matched.get(i)).declarations);
        }
        // The stored map is the same instance that is returned, so every caller asking again for
        // this node shares it.
        cache.put(node, new Object[] {root, key, res});
        return res;
    }

    /**
     * Depth-first search that leaves path holding root..node on success; on failure it removes its
     * own entry so that the path stays correct while backtracking.
     */
    private static boolean findPath(IlvCSSModel model, Object from, Object node,
                                    List path) {
        path.add(from);
        if (from == node) {
            return true;
        }
        Object[] children = model.getChildrenAsArray(from);
        for (int i = 0; children != null && i < children.length; i++) {
            if (findPath(model, children[i], node, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }

    // ---- parsing ----

    private static void parse(String text, List rules) {
        StringBuffer sb = new StringBuffer(text);
        for (int i = sb.indexOf("/*"); i >= 0; i = sb.indexOf("/*", i)) {
            int j = sb.indexOf("*/", i + 2);
            if (j < 0) {
                throw new IllegalArgumentException("Unclosed comment");
            }
            sb.replace(i, j + 2, " ");
        }
        String s = sb.toString();
        int start = 0;
        while (true) {
            // Each rule is the text up to the next '{' as the selector group and the body up to
            // the next '}' outside quotes; leftover non-blank text with no '{' is an error.
            int open = s.indexOf('{', start);
            if (open < 0) {
                if (s.substring(start).trim().length() > 0) {
                    throw new IllegalArgumentException("Rule without body: "
                                                       + s.substring(start).trim());
                }
                return;
            }
            int close = indexOutsideQuotes(s, '}', open);
            if (close < 0) {
                throw new IllegalArgumentException("Unclosed rule: " + s.substring(start, open).trim());
            }
            Map decls = new LinkedHashMap();
            // The body is split on ';' outside quotes and brackets; blank parts such as a trailing
            // ';' are skipped, while a part with no name before its colon is rejected.
            List parts = split(s.substring(open + 1, close), ';');
            for (int i = 0; i < parts.size(); i++) {
                String d = ((String) parts.get(i)).trim();
                int colon = d.indexOf(':');
                if (colon <= 0) {
                    if (d.length() > 0) {
                        throw new IllegalArgumentException("Bad declaration: " + d);
                    }
                    continue;
                }
                // The value is everything after the first colon, so "url(a:b)" keeps its colon; a
                // property repeated within one body keeps its last value.
                decls.put(d.substring(0, colon).trim(), unquote(d.substring(colon + 1).trim()));
            }
            // A group like "a, b" yields one rule per selector; they share one declarations map
            // but each gets its own order.
            List sels = split(s.substring(start, open), ',');
            for (int i = 0; i < sels.size(); i++) {
                Rule r = new Rule(parseSelector(((String) sels.get(i)).trim()), decls);
                r.order = rules.size();
                rules.add(r);
            }
            start = close + 1;
        }
    }

    /**
     * Scans from index from for c, ignoring anything between a pair of matching single or double
     * quotes.
     */
    private static int indexOutsideQuotes(String s, char c, int from) {
        char quote = 0;
        for (int i = from; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == c) {
                return i;
            }
        }
        return -1;
    }

    // Splits at sep outside quotes, brackets and parentheses.
    private static List split(String s, char sep) {
        // depth counts open brackets and parentheses, so in "[a=','], b" only the comma after ']'
        // splits.
        List res = new ArrayList();
        int depth = 0, last = 0;
        char quote = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == '(' || ch == '[') {
                depth++;
            } else if (ch == ')' || ch == ']') {
                depth--;
            } else if (ch == sep && depth == 0) {
                res.add(s.substring(last, i));
                last = i + 1;
            }
        }
        res.add(s.substring(last));
        return res;
    }

    private static String unquote(String v) {
        int n = v.length();
        // Quotes are stripped only when the first and last characters are the same quote
        // character.
        if (n >= 2 && (v.charAt(0) == '"' || v.charAt(0) == '\'') && v.charAt(n - 1) == v.charAt(0)) {
            return v.substring(1, n - 1);
        }
        return v;
    }

    /**
     * Whitespace closes the current simple selector; "panel .x[a>3]" gives two parts: type panel,
     * then class x with attribute a>3.
     */
    private static Simple[] parseSelector(String sel) {
        if (sel.length() == 0) {
            throw new IllegalArgumentException("Empty selector");
        }
        List chain = new ArrayList();
        Simple cur = null;
        int i = 0, n = sel.length();
        while (i < n) {
            char ch = sel.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (cur != null) {
                    chain.add(cur);
                    cur = null;
                }
                i++;
                continue;
            }
            if (cur == null) {
                cur = new Simple();
            }
            if (ch == '[') {
                int j = indexOutsideQuotes(sel, ']', i);
                if (j < 0) {
                    throw new IllegalArgumentException("Unclosed attribute in " + sel);
                }
                cur.attributes.add(new Attribute(sel.substring(i + 1, j)));
                i = j + 1;
            } else if (ch == '*') {
                // A '*' adds no constraint, so a part made only of '*' matches any node.
                i++;
            } else {
                // After an optional '#', '.' or ':' prefix the name runs over letters, digits, '-'
                // and '_'; a character such as '>' or '+' yields an empty name and is rejected.
                int j = (ch == '#' || ch == '.' || ch == ':') ? i + 1 : i;
                int k = j;
                while (k < n && (Character.isLetterOrDigit(sel.charAt(k))
                                 || sel.charAt(k) == '-' || sel.charAt(k) == '_')) {
                    k++;
                }
                if (k == j) {
                    throw new IllegalArgumentException("Bad selector: " + sel);
                }
                String name = sel.substring(j, k);
                if (ch == '#') {
                    cur.id = name;
                } else if (ch == '.') {
                    cur.classes.add(name);
                } else if (ch == ':') {
                    cur.pseudoClasses.add(name);
                } else {
                    cur.type = name;
                }
                i = k;
            }
        }
        if (cur != null) {
            chain.add(cur);
        }
        return (Simple[]) chain.toArray(new Simple[chain.size()]);
    }

    // ---- matching ----

    private static final class Rule {
        final Simple[] chain;
        final Map declarations;
        final int specificity;
        int order;

        Rule(Simple[] chain, Map declarations) {
            this.chain = chain;
            this.declarations = declarations;
            int ids = 0, others = 0, types = 0;
            for (int i = 0; i < chain.length; i++) {
                Simple s = chain[i];
                ids += s.id == null ? 0 : 1;
                others += s.classes.size() + s.attributes.size() + s.pseudoClasses.size();
                types += s.type == null ? 0 : 1;
            }
            // Weights give ids over classes, attributes and pseudo classes, and those over types:
            // "#a .b c" scores 1*10000 + 1*100 + 1 = 10101.
            specificity = ids * 10000 + others * 100 + types;
        }

        // The last simple selector matches the node, the others match ancestors in order.
        boolean matches(IlvCSSModel model, List path, String[] pseudo) {
            // The last element of the path is the node itself; only it is checked against pseudo
            // classes, since ancestors receive null.
            int p = path.size() - 1;
            if (!chain[chain.length - 1].matches(model, path.get(p), pseudo)) {
                return false;
            }
            p--;
            for (int k = chain.length - 2; k >= 0; k--, p--) {
                // Each earlier part is matched by the nearest ancestor above the previous match;
                // for "a b c" and path [a, b, x, c], c matches the node, b matches index 1 and a
                // index 0.
                while (p >= 0 && !chain[k].matches(model, path.get(p), null)) {
                    p--;
                }
                if (p < 0) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class Simple {
        String type, id;
        final List classes = new ArrayList();
        final List attributes = new ArrayList();
        final List pseudoClasses = new ArrayList();

        boolean matches(IlvCSSModel model, Object node, String[] pseudo) {
            if (type != null && !type.equals(model.getType(node))
                || id != null && !id.equals(model.getID(node))) {
                return false;
            }
            if (!classes.isEmpty()) {
                // The node's class string is split on runs of whitespace or commas, and every
                // class of the selector must appear in it.
                String c = model.getCSSclasses(node);
                if (c == null || !Arrays.asList(c.trim().split("[\\s,]+")).containsAll(classes)) {
                    return false;
                }
            }
            if (!pseudoClasses.isEmpty()
                && (pseudo == null || !Arrays.asList(pseudo).containsAll(pseudoClasses))) {
                return false;
            }
            for (int i = 0; i < attributes.size(); i++) {
                if (!((Attribute) attributes.get(i)).matches(model, node)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class Attribute {
        final String name, value;
        final char op;
        final boolean literal;

        Attribute(String text) {
            int i = 0;
            // The name runs up to the first '=', '<' or '>', and the rest is the value.
            while (i < text.length() && "=<>".indexOf(text.charAt(i)) < 0) {
                i++;
            }
            name = text.substring(0, i).trim();
            if (name.length() == 0) {
                throw new IllegalArgumentException("Bad attribute selector: [" + text + "]");
            }
            op = i < text.length() ? text.charAt(i) : 0;
            String v = op == 0 ? null : text.substring(i + 1).trim();
            value = v == null ? null : unquote(v);
            // The value is a literal when there is no operator or the value is quoted or numeric;
            // otherwise, as in [w>h], h names another attribute of the node.
            literal = v == null || !v.equals(value) || toNumber(v) != null;
        }

        boolean matches(IlvCSSModel model, Object node) {
            Object v = valueOf(model, node, name);
            // With no operator the selector only tests that the attribute has a value.
            if (v == null || op == 0) {
                return v != null;
            }
            Object ref = literal ? null : valueOf(model, node, value);
            // When the referenced attribute has no value, its name is compared as plain text
            // instead.
            if (ref == null) {
                ref = value;
            }
            Double a = toNumber(v), b = toNumber(ref);
            if (op == '=') {
                // When both sides read as numbers the comparison is numeric, so "3" equals "3.0";
                // otherwise the string forms must be equal.
                return a != null && b != null ? a.doubleValue() == b.doubleValue()
                    : v.toString().equals(ref.toString());
            }
            // '<' and '>' need both sides numeric; any non-numeric side makes the test fail.
            if (a == null || b == null) {
                return false;
            }
            return op == '>' ? a.doubleValue() > b.doubleValue() : a.doubleValue() < b.doubleValue();
        }

        private static Object valueOf(IlvCSSModel model, Object node, String attr) {
            Object v = model.getValueAsObject(node, attr);
            // getValueAsObject is preferred and getValue is consulted only when it returns null.
            return v != null ? v : model.getValue(node, attr);
        }

        /**
         * Converts a Number or a string that Double.valueOf accepts to a Double, and anything else
         * to null.
         */
        private static Double toNumber(Object o) {
            if (o instanceof Number) {
                return new Double(((Number) o).doubleValue());
            }
            try {
                return o instanceof String ? Double.valueOf((String) o) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
