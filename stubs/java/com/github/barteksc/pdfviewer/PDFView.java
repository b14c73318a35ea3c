package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc:android-pdf-viewer, not served
 * here): fromStream(stream).load() reads the PDF off the main thread, renders its pages with
 * Android's PdfRenderer at the view's width and shows them one under another in a scrolling
 * column. A null stream leaves the view empty; a document that PdfRenderer cannot open (as where
 * the platform's native PDF engine is missing, e.g. under Robolectric) shows a line with its size.
 */
public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts the set-up of a document read from stream; load() shows it. */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** Set-up of one document; load() reads and shows it. */
    public class Configurator {
        private final InputStream stream;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public void load() {
            pages.removeAllViews();
            if (stream == null) {
                Log.e(TAG, "No PDF stream to show");
                return;
            }
            // Pages are drawn once at this width, with no zoom, unlike the library's view, which
            // re-renders them as the user zooms.
            final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final long[] size = new long[1];
                    final List<Bitmap> rendered = render(stream, width, size);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (rendered.isEmpty()) {
                                TextView text = new TextView(getContext());
                                text.setText("This PDF (" + size[0] + " bytes) cannot be shown here.");
                                pages.addView(text);
                            }
                            for (Bitmap page : rendered) {
                                ImageView image = new ImageView(getContext());
                                image.setAdjustViewBounds(true);
                                image.setImageBitmap(page);
                                pages.addView(image, new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /** The pages of the PDF in stream, each as a bitmap width pixels wide; size[0] gets its length. */
    List<Bitmap> render(InputStream stream, int width, long[] size) {
        List<Bitmap> rendered = new ArrayList<Bitmap>();
        File file = null;
        try {
            // PdfRenderer reads from a seekable file, so the stream is copied to one first.
            file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    size[0] += read;
                }
            } finally {
                out.close();
                stream.close();
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            try {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    rendered.add(bitmap);
                }
            } finally {
                renderer.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot show the PDF", e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
        return rendered;
    }
}
