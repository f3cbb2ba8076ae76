/*
 * text and log behave the same; each returns its argument reference unchanged.
 */
package unnamed;

/**
 * 应用隐藏字符串的入口：原样返回给定的文本。
 */
public class AdLog2 {

    public static String text(String text) {
        return text;
    }

    public static String log(String text) {
        return text;
    }
}
