/*
 * Stand-in of the host platform (not the real one): a query condition "property compare value",
 * joined with "and" or "or" to further conditions, each wrapping what comes before it. toSql turns
 * it into SQL with parameters; an empty "in" list matches nothing and an empty "not in" everything.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The conditions joined to this one, in the order they were joined.
     */
    public List<QFilterNest> getNests(boolean includeChildren) {
        return nests;
    }

    /**
     * @param column turns a property into its SQL column
     * @param params receives the values, in the order of their placeholders
     */
    public String toSql(Function<String, String> column, List<Object> params) {
        String sql = condition(column.apply(property), params);
        for (QFilterNest nest : nests) {
            sql = "(" + sql + ") " + nest.op + " (" + nest.filter.toSql(column, params) + ")";
        }
        return sql;
    }

    private String condition(String column, List<Object> params) {
        if (!cp.toLowerCase().endsWith("in")) {
            params.add(value);
            return column + " " + cp + " ?";
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        if (values.isEmpty()) {
            return cp.toLowerCase().startsWith("not") ? "1 = 1" : "1 = 0";
        }
        params.addAll(values);
        return column + " " + cp + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " "
                + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        nests.forEach(nest -> sb.insert(0, "(").append(") ").append(nest.op).append(" (").append(nest.filter).append(')'));
        return sb.toString();
    }

    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
