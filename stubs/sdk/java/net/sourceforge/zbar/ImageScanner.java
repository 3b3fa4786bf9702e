// Stand-in for ZBar's scanner (net.sourceforge.zbar.ImageScanner), whose native library cannot run here:
// it decodes a "Y800" (8-bit grey, e.g. an NV21 frame's luminance plane) image with zxing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {
    private SymbolSet results = new SymbolSet();

    /** The density settings only speed ZBar up; zxing scans every line. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** The number of symbols found in the image. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            results.symbols.add(new Symbol(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException e) {
            // nothing readable in this frame
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
