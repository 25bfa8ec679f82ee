package com.hd.fractalwallpaper.image.cool.wallpapers;

/**
 * Plain data holder: public mutable fields, no behaviour or checks.
 * The remote config node: walkman is the config's version, dice the config itself. The field
 * names are the keys of the stored data, here and in RemoteConfig.
 */
public class VersionedConfig {

    public long walkman;
    /**
     * Firebase maps snapshots onto this class through its public fields and no-argument
     * constructor.
     */
    public RemoteConfig dice;

}
