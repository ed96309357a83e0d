/*
 * Draws a view that has already been laid out into an ARGB bitmap of its own size and writes that
 * bitmap as a PNG.
 */
package com.xx.blbl.launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Renders a laid-out view into a PNG (needs @GraphicsMode(NATIVE)). */
public final class Screens {
    private Screens() {}

    public static File save(View root, File out) throws IOException {
        // Bitmap.createBitmap rejects a zero width or height, so this check fails early with the
        // view in the message.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            throw new IllegalStateException("view not laid out: " + root);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // compress reports failure by returning false, not by throwing, so that case is turned
            // into an IOException.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("compress failed");
        }
        return out;
    }
}
