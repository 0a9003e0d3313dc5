/*
 * Robolectric tests for PdfRendererActivity. Started with a URL and a file name, the activity
 * enqueues a DownloadManager request and keeps its id in downloadId. Each test reads that request
 * from the shadow download manager and writes the file at its destination itself: a PDFBox
 * document, or plain text. It then broadcasts ACTION_DOWNLOAD_COMPLETE with the same id. The
 * checks read the bitmap in R.id.image and which of the previous and next buttons show. PublicDirs
 * replaces Environment's public-directory lookup for every test in the class.
 */
package com.g.hubbub.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import com.g.hubbub.AppHost;
import com.g.hubbub.R;
import com.g.hubbub.activity.PdfRendererActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

// Job 11: a PDF attachment opens in the viewer, which has the system's download manager fetch it into
// Downloads; when the download completes its pages are drawn (by the PdfRenderer stand-in, stubs/ShadowPdfRenderer)
// and the buttons turn them.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfViewerTest.PublicDirs.class)
public class PdfViewerTest {

    // Robolectric makes a folder for every public directory asked for, so the file's own path would become one;
    // a device only names the path
    @Implements(Environment.class)
    public static class PublicDirs extends ShadowEnvironment {
        /**
         * With a null type the shadow returns the public storage root, and the requested type is
         * joined to it as a child path only, without creating it.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return new File(ShadowEnvironment.getExternalStoragePublicDirectory(null), type);
        }
    }

    /**
     * Only the host is started; no user is registered, and the tests use just its server's base
     * URL.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void aPdfIsDownloadedThenItsPagesAreShownAndTurned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The storage write permission is granted before the activity's setup runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = AppHost.server.getBaseUrl() + "files/leaflet.pdf";
        // as the welcome feed starts it for a message's PDF file
        Intent intent = new Intent(context, PdfRendererActivity.class)
                .putExtra("pdfUrl", url).putExtra("pdfName", "leaflet.pdf");
        // The controller is kept for the lifecycle steps at the end.
        ActivityController<PdfRendererActivity> viewer = Robolectric.buildActivity(PdfRendererActivity.class, intent).setup();
        PdfRendererActivity activity = viewer.get();

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is looked up by the id the activity kept; its destination must end in the
        // pdfName extra.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(activity.downloadId));
        assertEquals(url, request.getUri().toString());
        assertEquals("leaflet.pdf", request.getDestination().getLastPathSegment());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

        // the download manager saves the file (two 200x100 pt pages: a red left half, then a blue one) and says so
        try (PDDocument pdf = new PDDocument()) {
            // Each page is 200 by 100 points, and the filled rectangle covers x 0 to 100, which is
            // the left half. For example, on the first page (50, 50) is red and (150, 50) is
            // unpainted.
            for (java.awt.Color colour : new java.awt.Color[]{java.awt.Color.RED, java.awt.Color.BLUE}) {
                PDPage page = new PDPage(new PDRectangle(200, 100));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.setNonStrokingColor(colour);
                    content.addRect(0, 0, 100, 100);
                    content.fill();
                }
            }
            // Written at the request's destination, where the activity will look once told the
            // download is done.
            pdf.save(new File(request.getDestination().getPath()));
        }
        // The broadcast carries the activity's own download id; settle() lets its receiver run and
        // render the first page.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadId));
        AppHost.settle();

        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertPage(activity, Color.RED);
        // On page 1 of 2 only next shows; on page 2 only previous shows.
        assertEquals(View.GONE, activity.previousButton.getVisibility());
        assertEquals(View.VISIBLE, activity.nextButton.getVisibility());

        activity.nextButton.performClick();
        assertPage(activity, Color.BLUE);
        assertEquals(View.VISIBLE, activity.previousButton.getVisibility());
        assertEquals(View.GONE, activity.nextButton.getVisibility());

        activity.previousButton.performClick();
        assertPage(activity, Color.RED);

        // back from the background the pages still turn; then the viewer is closed
        viewer.pause().stop().restart().start().resume();
        activity.nextButton.performClick();
        assertPage(activity, Color.BLUE);
        viewer.pause().stop().destroy();
    }

    // a download that gave no readable PDF leaves the viewer open, with no page
    @Test
    public void anUnreadableDownloadLeavesTheViewerOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(context, PdfRendererActivity.class)
                .putExtra("pdfUrl", AppHost.server.getBaseUrl() + "files/gone.pdf").putExtra("pdfName", "gone.pdf");
        PdfRendererActivity activity = Robolectric.buildActivity(PdfRendererActivity.class, intent).setup().get();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The text "Not Found" is written where the PDF should be, so the activity receives a file
        // that is not a PDF.
        File saved = new File(shadowOf(shadowOf(downloads).getRequest(activity.downloadId)).getDestination().getPath());
        Files.write(saved.toPath(), "Not Found".getBytes());
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadId));
        AppHost.settle();
        // No page drawable is set, and the activity stays open instead of finishing.
        assertNull(activity.<android.widget.ImageView>findViewById(R.id.image).getDrawable());
        assertFalse(activity.isFinishing());
    }

    /**
     * The bitmap must match the page size, 200 by 100, one pixel per point. The pixel at (50, 50)
     * lies inside the filled left half and must equal the colour; the pixel at (150, 50) lies in
     * the right half and must differ from it.
     */
    private static void assertPage(PdfRendererActivity activity, int colour) {
        Bitmap shown = ((BitmapDrawable) activity.<android.widget.ImageView>findViewById(R.id.image).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertEquals(colour, shown.getPixel(50, 50));
        assertNotEquals(colour, shown.getPixel(150, 50));
    }
}
