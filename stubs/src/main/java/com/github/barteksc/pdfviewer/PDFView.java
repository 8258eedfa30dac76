// Stand-in for android-pdf-viewer's PDFView (library not served): counts pages with PDFBox, draws each page with PdfRenderer where the platform can, else shows "page i / n".
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends RecyclerView {
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private int spacingPx;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public final class Configurator {
        private final File file;
        private int defaultPage;
        private int spacingDp;
        private String password;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator spacing(int dp) {
            spacingDp = dp;
            return this;
        }

        public Configurator password(String pw) {
            password = pw;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            // the stand-in's page drawing has no separate switch for annotations
            return this;
        }

        public void load() {
            PDFView.this.load(file, password, spacingDp, defaultPage);
        }
    }

    /**
     * Opens and counts pages on the calling thread, unlike the library, which decodes the document
     * in a background task.
     */
    private void load(File file, String password, int spacingDp, int defaultPage) {
        closeRenderer();
        spacingPx = Math.round(spacingDp * getResources().getDisplayMetrics().density);
        try (PDDocument document = Loader.loadPDF(file, password == null ? "" : password)) {
            pageCount = document.getNumberOfPages();
        } catch (IOException e) {
            pageCount = 0;
        }
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // The password reaches PdfRenderer only from API 35; below that an encrypted file
            // fails here and its pages show as text.
            renderer = password != null && Build.VERSION.SDK_INT >= 35
                    ? new PdfRenderer(descriptor, new LoadParams.Builder().setPassword(password).build())
                    : new PdfRenderer(descriptor);
            if (renderer.getPageCount() != pageCount) closeRenderer();
        } catch (Exception | LinkageError e) {
            // no working PdfRenderer here (or it cannot read this file): pages are shown as text
            closeRenderer();
        }
        setAdapter(new PageAdapter());
        scrollToPosition(defaultPage);
    }

    private void closeRenderer() {
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (Exception | LinkageError ignored) {
            // nothing left to release
        }
        renderer = null;
        descriptor = null;
    }

    private int pageWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (renderer != null) {
                ImageView image = new ImageView(parent.getContext());
                image.setAdjustViewBounds(true);
                view = image;
            } else {
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(Color.WHITE);
                text.setHeight(Math.round(pageWidth() * 1.414f));
                view = text;
            }
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = spacingPx;
            view.setLayoutParams(params);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (renderer == null) {
                ((TextView) holder.itemView).setText("page " + (position + 1) + " / " + pageCount);
                return;
            }
            PdfRenderer.Page page = renderer.openPage(position);
            int width = pageWidth();
            // Each page is drawn whole at the view width, with no zoom, unlike the library; a 612
            // by 792 page at 1080 px wide gives a 1080 by 1397 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}
