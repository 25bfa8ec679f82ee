package com.hd.fractalwallpaper.image.cool.wallpapers;

/**
 * One ad slot's settings, read from one comma-separated config string in the order
 * reached,disabled,parcel,nation,definitely,purnanada,animalsex,akin. Missing fields stay 0 or
 * the empty string, so an empty string gives a slot that never shows.
 */
public class adinath {

    public long reached;
    public long disabled;
    public long parcel;
    public long nation;
    public long definitely;
    public String purnanada;
    public String animalsex;
    public long akin;

    public adinath(String settings) {
        String[] fields = settings.split(",");
        reached = number(fields, 0);
        disabled = number(fields, 1);
        parcel = number(fields, 2);
        nation = number(fields, 3);
        definitely = number(fields, 4);
        purnanada = text(fields, 5);
        animalsex = text(fields, 6);
        akin = number(fields, 7);
    }

    private static String text(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    private static long number(String[] fields, int index) {
        String field = text(fields, index);
        return field.isEmpty() ? 0 : Long.parseLong(field);
    }

}
