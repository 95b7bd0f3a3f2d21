/*
 * Stand-in for Android's PdfRenderer, whose native PDF engine does nothing under Robolectric: a
 * Robolectric shadow (listed in robolectric.properties) that reads the document from the given
 * descriptor with Apache PDFBox, counts its pages and renders a page into the Bitmap.
 */
package robolectric.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private PDDocument document;
    private PDFRenderer renderer;
    private ShadowPage currentPage;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The document is read from the start of the file whatever the descriptor's position,
        // and the descriptor stays open: it belongs to the renderer until close.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
        while (buffer.hasRemaining() && channel.read(buffer, buffer.position()) >= 0) { }
        try {
            document = Loader.loadPDF(buffer.array());
        } catch (IOException e) {
            throw new IOException("PDFBox could not read the document", e);
        }
        this.input = input;
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (currentPage != null) throw new IllegalStateException("a page of this document is still open");
        if (index < 0 || index >= document.getNumberOfPages()) throw new IllegalArgumentException("no page " + index + " in this document");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /**
     * Unlike Android's PdfRenderer, which throws IllegalStateException while a page is still open,
     * this close does not check for an open page.
     */
    @Implementation
    protected void close() throws IOException {
        throwIfClosed();
        document.close();
        document = null;
        input.close();
    }

    /**
     * Unlike Android's, which warns through its CloseGuard and closes a renderer left open, this
     * does nothing, so an unclosed renderer keeps its document and descriptor.
     */
    @Implementation
    protected void finalize() { }

    private void throwIfClosed() {
        if (document == null) throw new IllegalStateException("the document is closed");
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            owner = Shadow.extract(renderer);
            this.index = index;
            PDPage page = owner.document.getPage(index);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            width = Math.round(turned ? box.getHeight() : box.getWidth());
            height = Math.round(turned ? box.getWidth() : box.getHeight());
            owner.currentPage = this;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /** Draws the page over the whole bitmap; its one caller gives no clip and no transform. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // The renderMode argument is never checked here, unlike Android's, which throws
            // IllegalArgumentException for a mode other than display or print.
            throwIfClosed();
            if (destination.getConfig() != Bitmap.Config.ARGB_8888) throw new IllegalArgumentException("pages render only into ARGB_8888 bitmaps");
            int w = destination.getWidth();
            int h = destination.getHeight();
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D graphics = image.createGraphics();
            graphics.scale(w / (double) width, h / (double) height);
            owner.renderer.renderPageToGraphics(index, graphics);
            graphics.dispose();
            image.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
            throwIfClosed();
            owner.currentPage = null;
            owner = null;
        }

        @Implementation
        protected void finalize() { }

        private void throwIfClosed() {
            if (owner == null || owner.document == null) throw new IllegalStateException("the page or its document is closed");
        }
    }
}
