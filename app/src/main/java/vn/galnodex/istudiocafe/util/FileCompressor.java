package vn.galnodex.istudiocafe.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vn.galnodex.istudiocafe.app.Loggers;

/** Shrinks a picked or captured photo to a JPEG in the cache folder before it is uploaded. */
public class FileCompressor {
    private static final int MAX_SIZE = 1280;
    private final Context context;

    public FileCompressor(Context context) {
        this.context = context;
    }

    /** The file path behind a gallery uri, or null when the provider has none. */
    public String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Loggers.e("FileCompressor", "no path for " + uri);
        }
        return null;
    }

    /** A JPEG copy whose sides are at most about MAX_SIZE; the file itself when it is not a picture. */
    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_SIZE || options.outHeight / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
        if (bitmap == null) {
            return imageFile;
        }
        String name = imageFile.getName();
        File out = new File(context.getCacheDir(), "compressed_"
                + (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return out;
    }
}
