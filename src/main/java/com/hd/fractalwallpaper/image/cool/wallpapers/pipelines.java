package com.hd.fractalwallpaper.image.cool.wallpapers;

/**
 * Plain data holder: public mutable fields, no behaviour or checks.
 */
public class pipelines {

    public long walkman;
    public rangan dice;

}
