// Stand-in for ZBar's net.sourceforge.zbar (zbar.jar + native libzbarjni), which cannot load on the JVM.
// The decoding is done by ZXing core (QR codes and the common 1D/2D formats) on the frame's luminance plane.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/** Finds the barcodes in an {@link Image}. */
public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    /** ZBar's scan densities only trade speed for accuracy; the full frame is always read here. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns the number of symbols found; they are then in {@link #getResults()}. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (image.data == null || image.data.length < image.width * image.height) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // A frame yields at most one symbol, the first barcode the reader decodes, whereas
            // ZBar returns every barcode it finds in the image.
            results.symbols.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // no barcode in this frame
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
