// Stand-in for the TBS file reader's TbsFileInterfaceImpl (reader SDK not served): without the X5 reader core it can only show plain-text files.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TbsFileInterfaceImpl {
    private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();

    public static TbsFileInterfaceImpl getInstance() {
        return INSTANCE;
    }

    /** Only "txt": other documents need the reader core, which is not here. */
    public static boolean canOpenFileExt(String ext) {
        return "txt".equalsIgnoreCase(ext);
    }

    /** Shows the file named by the bundle's "filePath" in the container; 0 when shown, -1 when it cannot be read. */
    public int openFileReader(Context context, Bundle bundle, ITbsReaderCallback callback, FrameLayout container) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(bundle.getString("filePath"))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        TextView view = new TextView(context);
        view.setText(new String(text.toByteArray(), StandardCharsets.UTF_8));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(view);
        container.removeAllViews();
        container.addView(scroll);
        return 0;
    }
}
