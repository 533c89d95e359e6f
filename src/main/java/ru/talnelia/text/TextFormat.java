/*
 * Provides stateless static string helpers: choosing a Russian plural form, grouping digits with
 * spaces, truncating from the start, shortening a full name to initials, lenient number parsing,
 * and splitting text into runs of digits and non-digits.
 */
package ru.talnelia.text;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Полезные фукнции для обработки строк
 */
public class TextFormat {

    // Функция правильного окончания слов. Например 1 секунда, 2 секунды
    public static int pluralForm(int num, int d1, int d2, int d3) {
        // Examples: 21 gives d1, 23 gives d2, 25 gives d3, and 112 gives d3 because 112 % 100 is
        // 12. Negative numbers have negative remainders in Java, so -1 gives d3.
        int digit = num % 10;
        int num100 = num % 100;
        // This check comes first so that 11 to 14 take d3 even though their last digit is 1 to 4.
        if ((num100 >= 10) && (num100 <= 19)) {
            return d3; // десять дней
        } else {
            if (digit == 1) {
                return d1; // 1 день
            } else if ((digit >= 2) && (digit <= 4)) {
                return d2; // два дня 3 дня 4 дня
            } else {
                return d3; // десять дней
            }
        }
    }

    public static String groupWithSpaces(String t) {
        if (TextUtils.isEmpty(t)) {
            return "";
        }
        // убираем пробелы.
        StringBuilder sb = new StringBuilder(t.replace(" ", ""));
        // Добавляем пробелы в строку
        if (sb.length() > 2) {
            // After the first insert the string is one character longer, so position 5 falls after
            // the fourth original character. "123456" becomes "12 34 56", "12345" becomes "12 34
            // 5", and "123" becomes "12 3".
            sb.insert(2, " ");
        }
        if (sb.length() > 5) {
            sb.insert(5, " ");
        }
        return sb.toString();
    }

    public static String truncateStart(String value, int maxLength) {
        String prefix = "...";
        int len = value.length();
        // Keeps the last maxLength characters, so a truncated result is maxLength + 3 long.
        // "abcdef" with 3 gives "...def".
        return value.length() <= maxLength ? value
                : String.format("%s%s", prefix, value.substring(len - maxLength, len));
    }

    public static String formatShortName(String name, String surname, String patronymic) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(surname) || TextUtils.isEmpty(patronymic)) {
            return null;
        } else {
            // A dot appears only between the two initials. Name "A", surname "Bc" and patronymic
            // "De" give "A B.D".
            return String.format(Locale.ROOT, "%s %s.%s", name, surname.charAt(0), patronymic.charAt(0));
        }
    }

    public static int parseIntOrDefault(String str, int defaultInt) {
        if (TextUtils.isEmpty(str)) {
            return defaultInt;
        }

        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            try {
                // The float fallback truncates toward zero: "3.7" gives 3, "-2.5" gives -2 and
                // "1e3" gives 1000.
                return (int) Float.parseFloat(str);
            } catch (NumberFormatException e2) {
                return defaultInt;
            }
        }
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static double parseDoubleOrZero(String s) {
        try {
            // A null s throws NullPointerException rather than NumberFormatException, so this
            // catch does not cover it.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseIntOrZero(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static String[] splitByDigits(String s) {
        return splitIntoDigitRuns(s);
    }

    // Разбивает строку на последовательные куски из цифр и не цифр
    public static String[] splitIntoDigitRuns(String s) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean isDigit = false;
        int len = s.length();

        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            boolean currentIsDigit = Character.isDigit(ch);

            // The first character sets the kind of the first run. Character.isDigit also accepts
            // non-ASCII Unicode digits.
            if (i == 0) {
                isDigit = currentIsDigit;
                current.append(ch);
                continue;
            }

            // When the kind changes, the finished run is stored and a new run of the other kind
            // starts.
            if (currentIsDigit != isDigit) {
                parts.add(current.toString());
                current.setLength(0);
                isDigit = currentIsDigit;
            }

            current.append(ch);
        }

        // The last run is always added, so "ab12c" gives ["ab", "12", "c"] and an empty string
        // gives [""].
        parts.add(current.toString());

        return parts.toArray(new String[parts.size()]);
    }
}
