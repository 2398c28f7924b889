// Stand-in for Luban (image compression library not served): decodes the picture with a sample size
// that brings its longer side to at most MAX_SIDE pixels and writes it again as a JPEG into the target
// dir (or the cache dir). Pictures at or under ignoreBy KB are handed on as they are. The listener
// hears onStart, then onSuccess(file) or onError, on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 75;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private File file;
        private int ignoreKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            this.targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    listener.onStart();
                    File result;
                    try {
                        result = compress();
                    } catch (IOException e) {
                        listener.onError(e);
                        return;
                    }
                    listener.onSuccess(result);
                }
            });
        }

        private File compress() throws IOException {
            if (file == null || !file.isFile()) {
                throw new FileNotFoundException("no picture: " + file);
            }
            if (file.length() <= ignoreKb * 1024L) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int side = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (side / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                throw new IOException("not a picture: " + file);
            }
            File dir = targetDir == null ? context.getCacheDir() : new File(targetDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = context.getCacheDir();
            }
            File out = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
    }
}
