package core.base.text.util;

/**
 * Plain string building helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(StringBuilder builder, Object value, String end) {
        return builder.append(value).append(end).toString();
    }
}
