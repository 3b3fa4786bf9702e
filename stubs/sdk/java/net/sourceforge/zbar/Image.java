// Stand-in for ZBar's image (net.sourceforge.zbar.Image): a frame's size and bytes for ImageScanner, which reads
// them as "Y800" (8-bit grey, the format the app names).
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
