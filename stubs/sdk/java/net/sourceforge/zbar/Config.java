// Stand-in for ZBar's configuration keys (net.sourceforge.zbar.Config); ZBar's native library cannot run here.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
