package com.g.hubbub.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.g.hubbub.BuildConfig;
import com.g.hubbub.R;
import com.g.hubbub.custom_views.SweetAlertDialog;
import com.g.hubbub.utils.ToolsAndFunctions;
import com.github.chrisbanes.photoview.PhotoView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PdfRendererActivity extends HeyHubBaseActivity {

    public static final int PDF_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 52362;
    public PdfRenderer pdfRenderer;
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer.Page currentPage;
    public PhotoView pageImageView;
    public CircularProgressBar progressBar;
    public ImageView nextButton, previousButton;

    public String pdfUrl;
    public String pdfFileName;

    public long downloadId;

    public int pageIndex;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            pdfUrl = b.getString("pdfUrl");
            pdfFileName = b.getString("pdfName");
        }

        pageImageView = findViewById(R.id.image);
        progressBar = findViewById(R.id.progress_bar);
        nextButton = findViewById(R.id.btnNext);
        previousButton = findViewById(R.id.btnPrevious);

        // Restore the page index, if saved
        pageIndex = 0;
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("current_page_index", 0);
        }

        // BroadcastReceiver when a file downloaded
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        checkPermissionAndOpen();

        // Go to the previous page of the PDF file by clicking on the button.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // This stays in range only because updateNavigationButtons hides this button on
                // page 0. openPage throws for an index outside the document.
                renderPage(currentPage.getIndex() - 1);
            }
        });

        // Move to the next page of the PDF file by clicking on the button.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                renderPage(currentPage.getIndex() + 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // closePdf closes the page before the renderer, because PdfRenderer will not close
            // while a page is still open.
            closePdf();
        } catch (IOException e) {
            e.printStackTrace();
        }
        unregisterReceiver(downloadCompleteReceiver);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onStart() {
        super.onStart();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onStop() {
        super.onStop();
    }



    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the index of the currently displayed page
        if (currentPage != null) {
            // Without a rendered page nothing is saved, and the restore falls back to page 0.
            outState.putInt("current_page_index", currentPage.getIndex());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void checkPermissionAndOpen() {
        // Before M, storage permission is granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!hasStoragePermission()) {
                requestStoragePermission();
            } else {
                // Download pdf file from url and save it to external storage.
                downloadOrOpenPdf();
            }
        } else {
            // Download pdf file from url and save it to external storage.
            downloadOrOpenPdf();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void downloadOrOpenPdf() {
        String outPath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/" +
                pdfFileName));

        File file = new File(outPath);
        // A name whose canonical path does not sit under Downloads, such as one containing "..",
        // is refused with a toast.
        if (!isInsideDownloads(file)) {
            ToolsAndFunctions.showToast(this, "Unable to open this file.");
            return;
        }
        // A file already in Downloads is opened directly. Otherwise it is downloaded under the
        // same name and opened by downloadCompleteReceiver.
        if (file.isFile()) {
            try {
                copyAndOpenPdf(this);
                renderPage(pageIndex);
            } catch (IOException e) {
                e.printStackTrace();
                ToolsAndFunctions.showToast(this, "Unable to open this file.");
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, pdfFileName);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
        }
    }

    public final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // ACTION_DOWNLOAD_COMPLETE fires for every download in the system. Only the id
            // enqueued here is opened.
            if (downloadId == id) {
                try {
                    copyAndOpenPdf(PdfRendererActivity.this);
                    renderPage(pageIndex);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToolsAndFunctions.showToast(PdfRendererActivity.this, "Unable to open this file.");
                }
            }
        }
    };

    public final void requestStoragePermission() {

        // When a rationale is due, an explanation is shown first and the request is made after it
        // is dismissed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToolsAndFunctions.showInfoPopup(this,
                    ToolsAndFunctions.getHexColorBar(),
                    SweetAlertDialog.WARNING_TYPE,
                    "Please enable storage permissions to download the file.",
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            //Permission Not available show the permission input dialog box
                            ActivityCompat.requestPermissions(PdfRendererActivity.this, new
                                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PDF_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PDF_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    private boolean isInsideDownloads(File file) {
        try {
            String basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void copyAndOpenPdf(Context context) throws IOException {

        String outPath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/" +
                pdfFileName));

        File file = new File(outPath);
        // The same location rule is checked again here, since this is also reached from the
        // download receiver.
        if (!isInsideDownloads(file)) {
            throw new IOException("File name does not resolve inside the downloads folder");
        }

        // If the file is missing, copy it from the assets folder into Downloads.
        if (!file.exists()) {
            InputStream asset = context.getAssets().open(pdfFileName);
            FileOutputStream output = new FileOutputStream(file);

            final byte[] buffer = new byte[1024];
            int size;
            while ((size = asset.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            asset.close();
            output.close();
        }
        fileDescriptor = ParcelFileDescriptor.open(
                file, ParcelFileDescriptor.MODE_READ_ONLY);

        // Instantiate the PdfRenderer object from the file descriptor pointing to the PDF file.
        if (fileDescriptor != null) {
            pdfRenderer = new PdfRenderer(fileDescriptor);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PDF_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Download pdf file from url and save it to external storage.
                downloadOrOpenPdf();
            } else {
                // If no rationale is due after a denial, Android will not ask again. The only
                // remaining route is this app's settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToolsAndFunctions.showInfoPopup(this,
                            ToolsAndFunctions.getHexColorBar(),
                            SweetAlertDialog.WARNING_TYPE,
                            "Please enable storage permissions to download the file.",
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    //Permission Not available show the permission input dialog box
                                    ActivityCompat.requestPermissions(PdfRendererActivity.this, new
                                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PDF_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                }
                            });
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", BuildConfig.APPLICATION_ID, null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void closePdf() throws IOException {
        if (null != currentPage) {
            currentPage.close();
        }
        if (null != pdfRenderer) {
            pdfRenderer.close();
        }
        if (null != fileDescriptor) {
            fileDescriptor.close();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void renderPage(int index) {

        updateNavigationButtons(index);

        // PdfRenderer allows one open page at a time, so the previous page is closed before the
        // next is opened.
        if (null != currentPage) {
            currentPage.close();
        }

        // Create the next page for rendering
        currentPage = pdfRenderer.openPage(index);

        // Create a new bitmap and render the page there.
        Bitmap bitmap = Bitmap.createBitmap(
                currentPage.getWidth(),
                currentPage.getHeight(),
                Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null,
                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        // This hides the spinner that downloadOrOpenPdf shows while a download runs.
        progressBar.setVisibility(View.GONE);

        // Show the rasterized bitmap
        pageImageView.setImageBitmap(bitmap);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void updateNavigationButtons(int index) {
        if (pdfRenderer.getPageCount() == 1) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);

            // With 5 pages: index 0 hides previous, and index 4 hides next because 5 <= 4 + 1. A
            // single page hides both buttons.
            if (index == 0) {
                previousButton.setVisibility(View.GONE);
            }
            if (pdfRenderer.getPageCount() <= (index + 1)) {
                nextButton.setVisibility(View.GONE);
            }
        }
    }
}
