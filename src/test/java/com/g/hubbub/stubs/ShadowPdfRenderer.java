// Stand-in for PdfRenderer's native renderer (pdfium), which Robolectric's native runtime lacks and for which
// Robolectric has no shadow. It opens the file with the served Java PDF library PDFBox and hands page drawing to
// PDFBox's PDFRenderer; the Page sizes are in points, as on a device. Enabled for all tests and the start command
// in src/test/resources/robolectric.properties.
package com.g.hubbub.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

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

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    /**
     * The PdfRenderer this shadow belongs to. It is handed to each Page, so the page's shadow can
     * reach the document.
     */
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // read through the descriptor, which the caller keeps open and closes
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Calls the real Page constructor reflectively, which ShadowPage's __constructor__ then
        // handles. The index is not checked here. It is first used by size() or render().
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            document.close();
        } catch (IOException e) {
            // close() declares no IOException, so PDFBox's is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private ShadowPdfRenderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer outer, int index) {
            // The outer renderer's shadow holds the PDFBox document that all pages share.
            this.renderer = Shadow.extract(outer);
            this.index = index;
        }

        private PDRectangle size() {
            PDPage page = renderer.document.getPage(index);
            PDRectangle box = page.getCropBox();
            // a page turned by a quarter is shown with its sides swapped
            return page.getRotation() % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            // Points are truncated to whole numbers, e.g. 595.3 becomes 595.
            return (int) size().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) size().getHeight();
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            int w = destination.getWidth();
            int h = destination.getHeight();
            // The bitmap's current pixels are copied into an ARGB image, so the page is drawn over
            // what is already there. Both sides use packed int ARGB.
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            Graphics2D g = image.createGraphics();
            if (destClip != null) {
                g.clipRect(destClip.left, destClip.top, destClip.width(), destClip.height());
            }
            try {
                if (transform != null) {
                    // the page's points to the bitmap's pixels, as the caller gives it
                    float[] v = new float[9];
                    transform.getValues(v);
                    g.transform(new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                            v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]));
                    // Scale 1, because the transform already maps points to pixels.
                    new PDFRenderer(renderer.document).renderPageToGraphics(index, g, 1f);
                } else {
                    // no transform: the page is scaled to fill the clip, or else the whole bitmap
                    Rect area = destClip != null ? destClip : new Rect(0, 0, w, h);
                    g.translate(area.left, area.top);
                    // Separate x and y scales fill the area exactly, e.g. a 612-point-wide page in
                    // a 306-pixel area is drawn at 0.5.
                    new PDFRenderer(renderer.document).renderPageToGraphics(index, g,
                            area.width() / size().getWidth(), area.height() / size().getHeight());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                // Released even when rendering throws.
                g.dispose();
            }
            // The drawn pixels are copied back, or the bitmap would stay unchanged.
            image.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
