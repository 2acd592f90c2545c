/*
 * Times a span: tic saves the clock in shared static state, and toc must follow it.
 */
package sketch;

public class TicToc {
    private static long savedTime;

    public static void tic() {
        savedTime = System.currentTimeMillis();
    }

    public static void toc() {
        long elapsedTime = System.currentTimeMillis() - savedTime;
        // Converts milliseconds to seconds with two decimals, e.g. 1234 prints " (1.23s)".
        System.out.printf(" (%.2fs)",elapsedTime/1000.0);
        System.out.println();
    }
}
