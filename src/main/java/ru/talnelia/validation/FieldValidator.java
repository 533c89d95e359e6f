/*
 * Validates and normalises text typed into form fields: vehicle plates, document series and
 * numbers, tax and account numbers, and day, month and year parts of a date. Static regular
 * expressions describe each accepted format. isValidByType picks a small nested validator, and the
 * validator checks the whole string through matchesPattern. Android InputFilter instances rewrite
 * or reject text as it is entered, using helpers that swap letters between two index-aligned
 * lookalike tables. The year filter reuses one static Calendar to compare input against the
 * current year.
 */
package ru.talnelia.validation;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.talnelia.device.CharArrays;

public class FieldValidator {
    /**
     * Latin letters that have a same-looking counterpart. Index i here pairs with index i of
     * cyrillicLookalikes, so both arrays must keep the same length and order, or the conversions
     * will map to the wrong letter.
     */
    private static final char[] latinLookalikes = new char[] {
            'A',
            'B',
            'C',
            'E',
            'H',
            'K',
            'M',
            'O',
            'P',
            'T',
            'X',
            'Y'
    };

    /**
     * Counterparts for latinLookalikes, read by the same index. toLatin looks characters up here
     * and writes from latinLookalikes, and toCyrillic does the reverse.
     */
    private static final char[] cyrillicLookalikes = new char[] {
            '\u0410',
            '\u0412',
            '\u0421',
            '\u0415',
            '\u041D',
            '\u041A',
            '\u041C',
            '\u041E',
            '\u0420',
            '\u0422',
            '\u0425',
            '\u0423'
    };

    public static final Pattern textPattern = Pattern.compile("[ёЁa-zA-Zа-яА-Я -]{255}");

    /**
     * Matches a nine followed by exactly nine more digits, ten characters in all, for example
     * "9123456789".
     */
    private static final Pattern leadingNinePattern = Pattern.compile("[9]{1}\\d{9}");


    /**
     * Upper-cases first so that lowercase input such as 'k' is also detected. A result of -1 from
     * CharArrays.indexOf is treated as not found.
     */
    private static boolean isLatinLookalike(char ch) {
        return CharArrays.indexOf(Character.toUpperCase(ch), latinLookalikes) != -1;
    }

    /**
     * Digits pass through. Every other character is upper-cased, and if it appears in
     * cyrillicLookalikes it is replaced by the Latin letter at the same index. Characters in
     * neither table stay in upper-case form, so letters in the output are always upper case. Null
     * or empty input yields an empty string rather than null.
     */
    private static CharSequence toLatin(CharSequence valueToProcess) {
        if (TextUtils.isEmpty(valueToProcess)) {
            return "";
        }
        final int length = valueToProcess.length();
        final StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char current = valueToProcess.charAt(i);
            if (Character.isDigit(current)) {
                resultBuilder.append(current);
            } else {
                current = Character.toUpperCase(current);
                final int index = CharArrays.indexOf(current, cyrillicLookalikes);
                if (index != -1) {
                    resultBuilder.append(latinLookalikes[index]);
                } else {
                    resultBuilder.append(current);
                }
            }

        }
        return resultBuilder;
    }

    /**
     * Mirror of toLatin: upper-cased Latin lookalikes become the entry at the same index in
     * cyrillicLookalikes. For example "a1z" becomes the counterpart of 'A', then '1', then 'Z'
     * unchanged, because Z has no pair.
     */
    private static CharSequence toCyrillic(CharSequence valueToProcess) {
        if (TextUtils.isEmpty(valueToProcess)) {
            return "";
        }
        final int length = valueToProcess.length();
        final StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char current = valueToProcess.charAt(i);
            if (Character.isDigit(current)) {
                resultBuilder.append(current);
            } else {
                current = Character.toUpperCase(current);
                final int index = CharArrays.indexOf(current, latinLookalikes);
                if (index != -1) {
                    resultBuilder.append(cyrillicLookalikes[index]);
                } else {
                    resultBuilder.append(current);
                }
            }
        }
        return resultBuilder;
    }

    /**
     * Keeps digits and ASCII letters, upper-casing the letters. Everything else is dropped,
     * including spaces, hyphens and non-ASCII letters. For example "a 1-z" becomes "A1Z".
     */
    private static CharSequence keepLatinLetters(CharSequence valueToProcess) {
        if (TextUtils.isEmpty(valueToProcess)) {
            return "";
        }
        final int length = valueToProcess.length();
        final StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char current = valueToProcess.charAt(i);
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9, in all
            // three helpers.
            if (Character.isDigit(current)) {
                resultBuilder.append(current);
            } else {
                current = Character.toUpperCase(current);
                if (current >= 'A' && current <= 'Z') {
                    resultBuilder.append(current);
                }
            }
        }
        return resultBuilder;
    }

    /**
     * Whole-string format of one letter, three digits and two letters, e.g. "A123BC". The letter
     * class holds the twelve lookalike Latin letters in both cases, plus the escaped characters
     * listed with them.
     */
    public static final Pattern plateNumberPattern = Pattern.compile("[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{1}\\d{3}[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2}");
    public static final Pattern letterPattern = Pattern.compile("[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{1}");
    public static final Pattern threeDigitsPattern = Pattern.compile("\\d{3}");
    public static final Pattern letterPairPattern = Pattern.compile("[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2}");

    /**
     * Each nested validator rejects null or empty input before matching, so the matching cases of
     * isValidByType return false for such input instead of throwing.
     */
    private static class PlateNumberValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value) && matchesPattern(value, plateNumberPattern);
        }
    }


    private static class DigitsLetterValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value) && matchesPattern(value, digitsLetterPairPattern);
        }
    }

    private static class LetterDigitsValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value) && matchesPattern(value, letterPairDigitsPattern);
        }
    }

    private static class RegionCodeValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value) && matchesPattern(value, twoOrThreeDigitsPattern);
        }
    }

    private static class DocumentNumberValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value) && matchesPattern(value, serialNumberPattern);
        }
    }

    private static class DocumentSeriesValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value) && matchesPattern(value, serialNumberPattern);
        }
    }

    /**
     * The pattern allows 10 to 12 digits, but the length check then excludes 11, so only 10-digit
     * or 12-digit values pass.
     */
    private static class TaxIdValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value)
                    && matchesPattern(value, taxIdPattern)
                    && (value.length() == 10 || value.length() == 12);
        }
    }

    /**
     * The account pattern accepts 20 to 25 digits, and the length check narrows this to exactly 20
     * or exactly 25.
     */
    private static class BankAccountValidator {
        static boolean isValid(String value) {
            return !TextUtils.isEmpty(value)
                    && matchesPattern(value, accountNumberPattern)
                    && (value.length() == 20 || value.length() == 25);
        }
    }

    public static final Pattern digitsLetterPairPattern = Pattern.compile("\\d{4}[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2}");
    public static final Pattern fourDigitsPattern = Pattern.compile("\\d{4}");
    public static final Pattern letterPairOnlyPattern = Pattern.compile("[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2}");
    private static final Pattern digitsOnlyPattern = Pattern.compile("");
    public static final Pattern letterPairDigitsPattern = Pattern.compile("[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2}\\d{3}");
    public static final Pattern letterPairsPattern = Pattern.compile("[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2}");
    public static final Pattern digitsTriplePattern = Pattern.compile("\\d{3}");
    private static final Pattern digitsTwoPattern = Pattern.compile("");
    /**
     * For region codes, "77" and "777" pass, while "7" and "7777" fail.
     */
    public static final Pattern twoOrThreeDigitsPattern = Pattern.compile("\\d{2,3}");


    /**
     * Ten-character document number written with single spaces, such as "12 34 567890". Two
     * letters may also stand in place of the middle pair of digits.
     */
    public static final Pattern fullNumberWithSpacesPattern = Pattern.compile("\\d{2}[ ]{1}(\\d{2}|[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2})[ ]{1}\\d{6}");
    /**
     * Same layout without spaces: two digits, then two digits or two letters, then six digits, ten
     * characters in all. Both document validators use it.
     */
    public static final Pattern serialNumberPattern = Pattern.compile("\\d{2}(\\d{2}|[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2})\\d{6}");
    private static final Pattern fullSeriesPattern = Pattern.compile("\\d{2}");
    private static final Pattern seriesPattern = Pattern.compile("(\\d{2}|[abekmhopctyxABEKMHOPCTYX\u0430\u0432\u0435\u043a\u043c\u043d\u043e\u0440\u0441\u0442\u0443\u0445\u0410\u0412\u0415\u041a\u041c\u041d\u041e\u0420\u0421\u0422\u0423\u0425]{2})");
    private static final Pattern fullNumberPattern = Pattern.compile("\\d{6}");

    public static final Pattern accountNumberPattern = Pattern.compile("\\d{20,25}");
    public static final Pattern taxIdPattern = Pattern.compile("(\\d{10,12})");

    public static final Pattern twoDigitsPattern = Pattern.compile("\\d{2}");
    public static final Pattern twoDigitsPatternAlt = Pattern.compile("\\d{2}");

    public static final Pattern fourDigitsPatternAlt = Pattern.compile("\\d{4}");

    /**
     * Five to seventeen upper-case letters or digits. I, O and Q are left out of the letter set,
     * and lowercase letters never match.
     */
    public static final Pattern vinPattern = Pattern.compile("[ABCDEFGHJKLMNPRSTUVWXYZ0-9]{5,17}");


    /**
     * Shared by every yearFilter call, which resets it to the current time before reading the
     * year.
     */
    private static final Calendar calendar = Calendar.getInstance();


    /**
     * Android calls filter with the inserted text as source[start, end). Returning a value
     * replaces that text, and returning null keeps it. Here the inserted range is reduced to
     * digits and upper-case ASCII letters.
     */
    public static final InputFilter latinLettersFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A single-character source is converted whole without consulting start and end. For
            // longer input, out-of-range bounds leave the source untouched.
            if (source.length() == 1) {
                return keepLatinLetters(source);
            } else {
                if (start < 0 || start > end || end > source.length()) {
                    return source;
                }
                final CharSequence newSource = source.subSequence(start, end);
                return keepLatinLetters(newSource);
            }
        }
    };

    /**
     * Same bounds handling as latinLettersFilter, but converts lookalike letters to their Latin
     * pair and upper-cases the rest.
     */
    public static final InputFilter toLatinFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() == 1) {
                return toLatin(source);
            } else {
                if (start < 0 || start > end || end > source.length()) {
                    return source;
                }
                final CharSequence newSource = source.subSequence(start, end);
                return toLatin(newSource);
            }
        }
    };

    /**
     * Returns null, leaving input unchanged, unless the inserted range holds at least one Latin
     * lookalike. In that case the whole range is converted by toCyrillic, which also upper-cases
     * it.
     */
    public static final InputFilter toCyrillicFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
            for (int i = start; i < end; ++i) {
                if (isLatinLookalike(source.charAt(i))) {
                    final char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    CharSequence transformed = toCyrillic(new String(v));

                    // The converted text has the same length as the range, so copying the source
                    // spans onto it keeps any styling or composing spans the keyboard attached.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(transformed);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    } else {
                        return transformed;
                    }
                }
            }
            return null;
        }
    };

    /**
     * Scans the whole source, not just [start, end), and keeps its first three digits; for example
     * "a12345" becomes "123". Only the inserted text is limited; characters already in the field
     * are not counted.
     */
    public static final InputFilter threeDigitsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int sourceLength = source.length();
            final StringBuilder sb = new StringBuilder();
            char current;
            for (int i = 0; i < sourceLength; i++) {
                current = source.charAt(i);

                if (Character.isDigit(current) && sb.length() < 3) {
                    sb.append(current);
                }
            }
            return sb;
        }
    };

    /**
     * Builds the value the field would hold: for a single typed character, the current text plus
     * that character, otherwise the pasted source. Returning "" rejects the edit, and null accepts
     * it. With "3" in the field, typing "1" gives "31" and is accepted, while typing "2" gives
     * "32" and is rejected.
     */
    public static final InputFilter dayFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String newValue;
            if (source.length() == 1) {
                newValue = String.format("%s%s", dest, source);
            } else {
                if (start < 0 || start > end || end > source.length()) {
                    newValue = "";
                } else {
                    newValue = source.toString();
                }
            }
            // A lone "0" is allowed so that a leading zero can be typed, but "00" is refused.
            if ("00".equals(newValue)) {
                return "";
            }
            int day;
            // Non-numeric text fails to parse and is rejected, as does the empty string produced
            // by out-of-range bounds. On deletion the source is empty too, so "" is returned; this
            // matches the deletion, which therefore proceeds.
            try {
                day = Integer.parseInt(newValue);
            } catch (NumberFormatException e) {
                return "";
            }
            if (day > 31) {
                return "";
            }
            return null;
        }
    };

    /**
     * Same steps as dayFilter with an upper bound of 12, so typing "1" then "3" gives "13" and is
     * refused.
     */
    public static final InputFilter monthFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String newValue;
            if (source.length() == 1) {
                newValue = String.format("%s%s", dest, source);
            } else {
                if (start < 0 || start > end || end > source.length()) {
                    newValue = "";
                } else {
                    newValue = source.toString();
                }
            }
            if ("00".equals(newValue)) {
                return "";
            }
            int month;
            try {
                month = Integer.parseInt(newValue);
            } catch (NumberFormatException e) {
                return "";
            }
            if (month > 12) {
                return "";
            }
            return null;
        }
    };

    public static final InputFilter yearFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String newValue;
            if (source.length() == 1) {
                newValue = String.format("%s%s", dest, source);
            } else {
                if (start < 0 || start > end || end > source.length()) {
                    newValue = "";
                } else {
                    newValue = source.toString();
                }
            }
            // Any value starting with "00" is refused, while a single "0" is still let through.
            if (newValue.startsWith("00")) {
                return "";
            }
            int year;
            try {
                year = Integer.parseInt(newValue);
            } catch (NumberFormatException e) {
                return "";
            }
            // The 1900 floor applies only once four digits are present, so partial years such as
            // "18" can still be typed, while "1899" is refused.
            if (newValue.length() == 4 && year < 1900) {
                return "";
            }
            // Refreshing the shared calendar here makes the ceiling follow the device clock on
            // every keystroke. A value above the current year is refused at any length.
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (year > calendar.get(Calendar.YEAR)) {
                return "";
            }
            return null;
        }
    };

    /**
     * Converts Latin lookalikes and then lower-cases with the root locale, so the result does not
     * depend on the device language.
     */
    public static String toCyrillicLowerCase(String value) {
        return toCyrillic(value).toString().toLowerCase(Locale.ROOT);
    }

    public static String toCyrillicUpperCase(String value) {
        return toCyrillic(value).toString().toUpperCase(Locale.ROOT);
    }

    /**
     * Maps a numeric field type to its check, and types outside 0 to 8 return false. Case 6 only
     * counts characters, of any kind, against a minimum of ten.
     */
    public static boolean isValidByType(String value, int type) {
        switch (type) {
            case 0: // plate number
                return PlateNumberValidator.isValid(value);
            case 1: // plate code
                return DigitsLetterValidator.isValid(value);
            case 2:
                return LetterDigitsValidator.isValid(value);
            case 3: // region code
                return RegionCodeValidator.isValid(value);
            case 4:
                return DocumentNumberValidator.isValid(value);
            case 5:
                return DocumentSeriesValidator.isValid(value);
            case 6: // at least 10 characters
                return value.length() >= 10;
            case 7:
                return TaxIdValidator.isValid(value);
            case 8:
                return BankAccountValidator.isValid(value);
        }
        return false;
    }

    /**
     * Matcher.matches requires the entire string to fit, so "A123BC" satisfies plateNumberPattern
     * while "A123BC77" does not.
     */
    static boolean matchesPattern(String value, Pattern pattern) {
        final Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}
