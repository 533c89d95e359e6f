/*
 * Finds the last position of a char in an array, or -1.
 */
package ru.talnelia.device;

public class CharArrays {

    public static int indexOf(char e, char[] data) {

        for (int i = data.length; --i >= 0; ) {
            if (e == data[i]) {
                return i;
            }
        }

        return -1;
    }
}
