/*
 * The PDF module as its Java-side pieces reach it: PdfRendererTask opens and closes renderers in
 * handlers under ids counted by counter, and MultiSupplier case 28 closes them all. Both lock
 * handlers. PririvanPdfModule is this module.
 */
package unnamed;

import android.graphics.pdf.PdfRenderer;

import expo.modules.kotlin.modules.Module;

import java.util.HashMap;
import java.util.Map;

public abstract class PdfModule extends Module {
    public final Map<Integer, PdfRenderer> handlers = new HashMap<>();
    public int counter;
}
