// Stand-in screen for the PhotoPicker library (me.iwf.photopicker); served by no registry. Needs a manifest entry.
// Pick mode: lets the system picker (ACTION_GET_CONTENT, image/*) choose, copies each chosen image to a cache file
// and returns the paths under KEY_SELECTED_PHOTOS; with the camera shown, the chooser also offers the camera
// (ACTION_IMAGE_CAPTURE into a cache file shared through the app's "<package>.fileprovider"), whose picture is
// returned. Preview mode (EXTRA_PHOTOS given): shows the photos one at a time (tap for the next),
// can delete the shown one, and returns the remaining paths under KEY_SELECTED_PHOTOS on back.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The library's own picker draws its own grid of the device's photos and previews in a separate
 * swipeable screen; this one activity leaves choosing to the system picker and serves both modes,
 * told apart by whether EXTRA_PHOTOS is given.
 */
public class PhotoPickerActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_PHOTOS = "PHOTOS";
    static final String EXTRA_CURRENT_ITEM = "CURRENT_ITEM";
    static final String EXTRA_SHOW_DELETE = "SHOW_DELETE";
    private static final int PICK = 1;

    private ArrayList<String> photos;
    private int current;
    private ImageView image;
    private TextView counter;
    private File shot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        if (photos == null) {
            if (savedInstanceState == null) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 9) > 1);
                if (!getIntent().getBooleanExtra(EXTRA_SHOW_GIF, true)) {
                    pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
                }
                if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
                    shot = new File(dir(), System.currentTimeMillis() + "_camera.jpg");
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shot));
                    pick = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                }
                startActivityForResult(pick, PICK);
            }
            return;
        }
        current = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0), photos.size() - 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(this);
        image.setOnClickListener(v -> show(current + 1));
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        counter = new TextView(this);
        root.addView(counter);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_DELETE, true)) {
            Button delete = new Button(this);
            delete.setText("删除");
            delete.setOnClickListener(v -> {
                if (!photos.isEmpty()) photos.remove(current);
                if (photos.isEmpty()) returnPhotos(photos);
                else show(current);
            });
            root.addView(delete);
        }
        setContentView(root);
        show(current);
    }

    private void show(int index) {
        if (photos.isEmpty()) return;
        current = index % photos.size();
        image.setImageURI(Uri.fromFile(new File(photos.get(current))));
        counter.setText((current + 1) + "/" + photos.size());
    }

    @Override
    public void onBackPressed() {
        returnPhotos(photos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK) return;
        if (resultCode != RESULT_OK || data == null && (shot == null || shot.length() == 0)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        ArrayList<String> paths = new ArrayList<>();
        if (uris.isEmpty() && shot != null && shot.length() > 0) paths.add(shot.getAbsolutePath());
        for (Uri uri : uris) {
            // The system picker cannot be held to the photo count, so picks past it are dropped
            // here without a word, whereas the library stops selection in its grid once the count
            // is reached.
            if (paths.size() >= max) break;
            String path = toFile(uri, paths.size());
            if (path != null) paths.add(path);
        }
        returnPhotos(paths);
    }

    /** A file: uri is used as it is; other content is copied into the cache, as the callers read plain files. */
    private String toFile(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File out = new File(dir(), System.currentTimeMillis() + "_" + index + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private File dir() {
        File dir = new File(getCacheDir(), "photopicker");
        dir.mkdirs();
        return dir;
    }

    private void returnPhotos(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        finish();
    }
}
