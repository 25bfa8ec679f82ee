package com.hd.fractalwallpaper.image.cool.wallpapers;

/**
 * One ad slot's settings, read from one comma-separated config string in the order
 * dailyShowLimit,dailyClickLimit,showFrom,showInterval,showUntil,provider,adId,aid. Missing fields
 * stay 0 or the empty string, so an empty string gives a slot that never shows.
 */
public class AdSlot {

    public long dailyShowLimit;
    public long dailyClickLimit;
    public long showFrom;
    public long showInterval;
    public long showUntil;
    public String provider;
    public String adId;
    public long aid;

    public AdSlot(String settings) {
        // split drops trailing empty fields, so "1,2" gives two fields, and every later field
        // falls back to 0 or "". An empty string gives one empty field.
        String[] fields = settings.split(",");
        dailyShowLimit = number(fields, 0);
        dailyClickLimit = number(fields, 1);
        showFrom = number(fields, 2);
        showInterval = number(fields, 3);
        showUntil = number(fields, 4);
        provider = text(fields, 5);
        adId = text(fields, 6);
        aid = number(fields, 7);
    }

    private static String text(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    private static long number(String[] fields, int index) {
        String field = text(fields, index);
        // Fields are trimmed before parsing. A non-numeric field throws NumberFormatException out
        // of the constructor.
        return field.isEmpty() ? 0 : Long.parseLong(field);
    }

}
