// Stand-in for ZBar's net.sourceforge.zbar (zbar.jar + native libzbarjni), which cannot load on the JVM.
package net.sourceforge.zbar;

/** A camera frame; only the leading width*height luminance bytes (Y800 grey) are read. */
public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
