/*
 * Concatenates strings and skips nulls: contact("a", null, "b") gives "ab", and no arguments give
 * "".
 */
package cn.cydano.common.utils;

public class StringUtil {

    /**
     * 拼接字符串
     */
    public static String contact(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String s : args) {
            if (s != null) {
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
