package com.hd.fractalwallpaper.image.cool.wallpapers;

/**
 * Plain data holder for the remote config: public mutable fields, no behaviour or checks.
 */
public class RemoteConfig {

    public long suhas;
    public long bull;
    public long fibre;
    public long your;
    public long wrapper;
    public String rewritten;
    public String known;
    public String aboard;
    public String inhalation;
    public String explaining11;
    public String explaining12;
    /**
     * explaining21 and explaining22 hold AdSlot strings for the launch and browsing slots; the
     * empty string leaves a slot closed.
     */
    public String explaining21;
    public String explaining22;
    public String explaining31;
    public String explaining32;
    public String explaining41;
    public String explaining42;

}
