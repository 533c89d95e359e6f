/*
 * Shows a photo in a crop view, lets the user turn it in quarter steps, and saves the cropped area
 * to a cache file whose path becomes the activity result. buildArguments packs the source path, a
 * destination path, the load size and the aspect ratio into a Bundle, and onCreate reads those
 * same keys back from the intent extras. onCreate sets the ratio and hands a PhotoRequest to a
 * PhotoPresenter that has this activity as its PhotoView; onStart and onStop start and stop it.
 * The done button crops and saves on an io thread, then returns to the main thread to finish with
 * a result or show an error.
 */
package ru.talnelia.ui.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.edmodo.cropper.CropImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import ru.gibddrus.R;
import ru.talnelia.image.ImageUtils;
import ru.talnelia.photo.BitmapLoader;
import ru.talnelia.photo.PhotoLoader;
import ru.talnelia.photo.PhotoPresenter;
import ru.talnelia.photo.PhotoRequest;
import ru.talnelia.photo.PhotoView;
import ru.talnelia.ui.activity.BaseNavigationActivity;

public class CropImageActivity extends BaseNavigationActivity implements PhotoView {

    private View progressLayout;
    private CropImageView cropImageView;

    private PhotoPresenter cropPresenter;
    private View buttonBar;
    private boolean fixRatio;

    /**
     * -90 here and 90 below turn the image in opposite directions by a quarter turn per tap.
     */
    private final View.OnClickListener rotateLeftListener = view -> cropImageView.rotateImage(-90);

    private final View.OnClickListener rotateRightListener = view -> cropImageView.rotateImage(90);


    /**
     * The destination name joins the cache directory, the current time in milliseconds as hex, and
     * the source File's hashCode. Two calls for the same source within one millisecond therefore
     * produce the same path.
     */
    public static Bundle buildArguments(
            Context context,
            String fromUrl,
            boolean isFixRatio
    ) {
        File fromFile = new File(fromUrl);
        String toFilePath = context.getCacheDir().getAbsolutePath() + "/"
                + Long.toHexString(System.currentTimeMillis()) + "_" + fromFile.hashCode();

        TypedValue outValue = new TypedValue();
        context.getResources()
                .getValue(R.dimen.note_title_image_parallax_zoom_ratio, outValue, true);
        // The float resource is multiplied by a pixel height and truncated. For example, 1.5 × 200
        // px gives a ratio_y of 300, which with ratio_x 1280 makes a 1280:300 crop frame.
        int ratioY = (int) (outValue.getFloat() * context.getResources().getDimensionPixelSize(R.dimen.note_title_image_height));

        Bundle args = new Bundle();
        args.putString("from", fromUrl);
        args.putString("to", toFilePath);
        // onCreate copies w and h into the PhotoRequest, so they bound the size at which the photo
        // is loaded, not the size of the saved crop.
        args.putInt("w", 1280);
        args.putInt("h", 1280);
        args.putInt("ratio_x", 1280);
        args.putInt("ratio_y", ratioY);
        args.putBoolean("fix_ratio", isFixRatio);
        return args;
    }

    /* interface PhotoView */

    @Override
    public void showBitmap(Bitmap bitmap) {
        // A null bitmap leaves the crop view empty and shows only an error message.
        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
            // The cropper sizes a fixed frame from the photo's bounds, which are known only once
            // the photo is laid out.
            cropImageView.post(() -> cropImageView.setFixedAspectRatio(fixRatio));
        } else {
            showMessage(R.string.error_show_image);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every drawer item is reported as handled, and none of them does anything on this screen.
        return true;
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        // The button bar is hidden while work is running, so the done button can't start a second
        // save; hideProgress below shows it again.
        buttonBar.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        buttonBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDrawer();
        setTitle(R.string.crop_activity_title);

        FrameLayout container;
        container = (FrameLayout) findViewById(R.id.fragment_container);

        LayoutInflater inflater = getLayoutInflater();
        // The content is added to the base activity's fragment_container before the lookups below,
        // because findViewById searches only views already attached to the activity.
        View contentView = inflater.inflate(R.layout.content_crop_image, null);
        container.addView(contentView);

        cropPresenter = new PhotoPresenter(
                new PhotoLoader(new BitmapLoader(getApplicationContext())));

        // The presenter gets this activity as its view before onStart calls start on it.
        cropPresenter.setView(this);

        progressLayout = findViewById(R.id.loading_progress_bar_layout);
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        buttonBar = findViewById(R.id.button_bar);

        ImageButton buttonLeft = (ImageButton) findViewById(R.id.button_rotate_left);
        buttonLeft.setOnClickListener(rotateLeftListener);
        ImageButton buttonRight = (ImageButton) findViewById(R.id.button_rotate_right);
        buttonRight.setOnClickListener(rotateRightListener);
        Button doneButton = (Button) findViewById(R.id.button_crop);

        // With no intent or no extras, nothing is loaded, no result is set and the screen stays
        // open with an empty cropper.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                final String imageUrlFrom = extras.getString("from");
                final String imageUrlTo;
                if (imageUrlFrom != null) {
                    imageUrlTo = extras.getString("to");
                    final int width = extras.getInt("w");
                    final int height = extras.getInt("h");
                    final int ratioX = extras.getInt("ratio_x");
                    final int ratioY = extras.getInt("ratio_y");
                    fixRatio = extras.getBoolean("fix_ratio");


                    // The ratio is set here, but whether it is enforced is decided only in
                    // showBitmap, once the photo has been laid out.
                    cropImageView.setAspectRatio(ratioX, ratioY);

                    PhotoRequest photoRequest = new PhotoRequest();
                    photoRequest.setUri(Uri.parse(imageUrlFrom));
                    photoRequest.setWidth(width);
                    photoRequest.setHeight(height);
                    cropPresenter.setRequest(photoRequest);


                    // The done action is wired only when a source path exists.
                    doneButton.setOnClickListener(v -> {
                        showProgress();
                        // The crop, the JPEG-quality-95 save and the recycle all run on an io
                        // thread. Recycling the bitmap after the save frees its pixels, and the
                        // path that saveBitmap returns is passed on.
                        Single.fromCallable(() -> {
                            Bitmap croppedImage = cropImageView.getCroppedImage();
                            String filePath = ImageUtils.saveBitmap(imageUrlTo, croppedImage, 95);
                            croppedImage.recycle();
                            return filePath;
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(s -> {
                                    // A non-empty path becomes the result Intent's data; an empty
                                    // or null path cancels. The activity finishes in both cases,
                                    // so the progress view is not hidden.
                                    if (!TextUtils.isEmpty(s)) {
                                        Intent i = new Intent();
                                        i.setData(Uri.parse(s));
                                        setResult(RESULT_OK, i);
                                    } else {
                                        setResult(RESULT_CANCELED);
                                    }
                                    finish();
                                }, e -> {
                                    // On a failed crop or save, the buttons come back and the
                                    // error text is shown, so the user can try again.
                                    hideProgress();
                                    showMessage(e.getLocalizedMessage());
                                });
                    });
                } else {
                    // A missing "from" extra ends the screen at once with RESULT_FIRST_USER, which
                    // is distinct from both OK and CANCELED.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Photo loading follows the activity's visible lifetime: it is started here and stopped in
        // onStop.
        cropPresenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        cropPresenter.stop();
    }
}
