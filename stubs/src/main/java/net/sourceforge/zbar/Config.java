// Stand-in for ZBar's net.sourceforge.zbar (zbar.jar + native libzbarjni), which cannot load on the JVM.
package net.sourceforge.zbar;

/** Scanner configuration keys (ZBar's values). */
public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
