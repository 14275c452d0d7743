/*
 * Converts date texts between a raw server form and display forms, and swaps month and day names
 * between Indonesian and English. formatDate does the parsing and always writes English names
 * through Locale.US. Every public method then ends in names, which rewrites whole words by index
 * from one array into its partner. The English-facing methods run formatDate first, so a raw date
 * is first made Indonesian and then turned back. No state is kept beyond the two constant arrays,
 * whose orders must match.
 */
package com.melririo.android.view.widget;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for display in Indonesian or English. A raw server date ("yyyy-MM-dd", optionally
 * followed by "HH:mm:ss") becomes "d MMMM yyyy" (plus " HH:mm"); month and day names are put into
 * the other language; any other text passes through unchanged. Null gives "".
 */
public class DateFormatter {
    /** Month names, then day names from Monday; the same index in ENGLISH is the translation. */
    private static final String[] INDONESIAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember",
            "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};
    /**
     * Must keep the same length and order as INDONESIAN, because names pairs the two arrays'
     * entries by index.
     */
    private static final String[] ENGLISH = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December",
            "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /** A raw date in Indonesian: "2026-12-14 07:05:00" gives "14 Desember 2026 07:05"; other text unchanged. */
    public static String formatDate(String text) {
        if (text == null) {
            return "";
        }
        // A new format is made on each call, since SimpleDateFormat instances are not thread-safe.
        // Non-lenient parsing makes a date such as month 13 give null.
        SimpleDateFormat raw = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        raw.setLenient(false);
        // The parse position records where the date ended, so the rest of the text can be checked
        // as a time.
        ParsePosition end = new ParsePosition(0);
        Date date = raw.parse(text.trim(), end);
        // For "2026-12-14 07:05:00" the date ends at index 10, which leaves "07:05:00". For "14
        // December 2026" the parse fails and date is null.
        String time = text.trim().substring(end.getIndex()).trim();
        // The rest must be empty, HH:mm or HH:mm:ss. Anything else, such as "2026-12-14abc",
        // returns the input untouched and untrimmed.
        if (date == null || !time.matches("(\\d{2}:\\d{2}(:\\d{2})?)?")) {
            return text;
        }
        // Written with English names, which are then put into Indonesian.
        String shown = new SimpleDateFormat("d MMMM yyyy", Locale.US).format(date)
                + (time.isEmpty() ? "" : " " + time.substring(0, 5));
        return names(shown, ENGLISH, INDONESIAN);
    }

    /** Same as formatDate, for a date that formatEnglish then translates. */
    public static String parseDate(String text) {
        return formatDate(text);
    }

    /** Same as formatDate, for a due date that formatEnglish then translates. */
    public static String convertDate(String text) {
        return formatDate(text);
    }

    /** "2026-12-14" or "14 December 2026" gives "14 Desember 2026", "Monday" gives "Senin". */
    public static String formatIndonesian(String text) {
        // A raw date is already Indonesian after formatDate, so this step only translates other
        // text, such as "Monday".
        return names(formatDate(text), ENGLISH, INDONESIAN);
    }

    /** "2026-12-14" or "14 Desember 2026" gives "14 December 2026", "Senin" gives "Monday". */
    public static String formatEnglish(String text) {
        return names(formatDate(text), INDONESIAN, ENGLISH);
    }

    /** Same as formatIndonesian: a month name ("Januari") or a date. */
    public static String toIndonesian(String text) {
        return formatIndonesian(text);
    }

    /** Same as formatEnglish: "Januari" gives "January", a date is shown in English. */
    public static String toEnglish(String text) {
        return formatEnglish(text);
    }

    /** English month names into Indonesian: "14 December 2026" gives "14 Desember 2026". */
    public static String translateMonth(String text) {
        return names(text, ENGLISH, INDONESIAN);
    }

    /** English day name into Indonesian: "Monday" gives "Senin". */
    public static String translateDay(String text) {
        return names(text, ENGLISH, INDONESIAN);
    }

    /** A shown day name as weekly holidays store it (Indonesian): "Monday" and "Senin" give "Senin". */
    public static String dayName(String text) {
        return names(text, ENGLISH, INDONESIAN);
    }

    /** An attendance month text in Indonesian: "December 2026" gives "Desember 2026". */
    public static String formatMonth(String text) {
        return names(text, ENGLISH, INDONESIAN);
    }

    /** An attendance month text in English: "Desember 2026" gives "December 2026". */
    public static String formatMonthEnglish(String text) {
        return names(text, INDONESIAN, ENGLISH);
    }

    /** Indonesian month name into English: "Juli" gives "July". */
    public static String toEnglishMonth(String text) {
        return names(text, INDONESIAN, ENGLISH);
    }

    /** Indonesian month name into English: "Desember" gives "December". */
    public static String translate(String text) {
        return names(text, INDONESIAN, ENGLISH);
    }

    /** Replaces each whole word of from (case ignored) by the entry of to at the same index. */
    private static String names(String text, String[] from, String[] to) {
        if (text == null) {
            return "";
        }
        for (int i = 0; i < from.length; i++) {
            // (?i) ignores case and \b keeps matches to whole words, so "MONDAY" becomes "Senin"
            // while a longer word that merely contains "Mei" is left alone.
            text = text.replaceAll("(?i)\\b" + from[i] + "\\b", to[i]);
        }
        return text;
    }
}
