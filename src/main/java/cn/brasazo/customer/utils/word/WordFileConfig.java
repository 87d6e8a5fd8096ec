/*
 * Holds shared storage path constants; the library directory path is built by appending to the
 * base path.
 */
package cn.brasazo.customer.utils.word;

public class WordFileConfig {
    public static String BASE_FILE = "/sdcard/.zhongyi/";
    public static String BASE_WORD_FILE = ".zhongyi/.library";
    public static String BASE_WORD_FILE_DIR = BASE_FILE+".library";
}
