package unnamed;

public class AdbCommandNames {
    /** The four letters of an ADB command word, such as CNXN or WRTE, or its hex value when it has none. */
    public static String name(int command) {
        char[] letters = new char[4];
        for (int i = 0; i < 4; i++) {
            letters[i] = (char) ((command >>> (8 * i)) & 0xFF);
            if (letters[i] < 'A' || letters[i] > 'Z') {
                return String.format("0x%08x", command);
            }
        }
        return new String(letters);
    }
}
