/*
 * Sets up the start screen and routes the user from it. onCreate styles and wires the three entry
 * buttons, fills ApiClient.baseUrl from resources when it is unset, creates the rate, ad and
 * LanviTec helpers, and starts the ad load. The camera and editor entries start their activities
 * directly. The accessories entry goes through a chain of calls: onClick creates the picker,
 * onActivityResult hands the picker's result back to it, and onImagesChosen forwards the first
 * image's path to AccessoriesActivity. Picker failures surface as a toast through onError.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.selficam.Preview;
import com.garmeno.beautyeditorfree.selficam.SelfiCamera;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

import app.ads.NativeAdManager;
import app.beauty.editor.api.ApiClient;
import app.beauty.image.AppConstants;
import app.lanvitec.LanviTecController;
import app.rate.RateApp;

/**
 * The start screen: entries to the camera, the photo editor and the accessories, the promoted-app
 * grid below a collapsing header, and a native ad. Opened from a notification that names a
 * package, it opens that app's store page.
 */
public class LaunchActivity extends AppCompatActivity implements View.OnClickListener, ImagePickerCallback {

    /**
     * Extra read in onCreate; when present, the screen immediately opens that package's store page
     * on top of itself.
     */
    public static final String packageNameExtraKey = "packageName";
    public static final String bannerUrlExtraKey = "bannerUrl";

    public Typeface typeface;
    public LanviTecController lanviTecController;
    public NativeAdManager nativeAdManager;
    public RateApp rateApp;
    public ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        typeface = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
        // Filled only while still null, so a base URL that is already set is not overwritten.
        if (ApiClient.baseUrl == null) {
            ApiClient.baseUrl = getString(R.string.app_list_base_url);
        }

        // Each id must name a Button in activity_launch; the cast fails for any other view type,
        // and a missing id leaves entry null so setTypeface throws.
        int[] entries = {R.id.cameraEntry, R.id.editorEntry, R.id.accessoriesEntry};
        for (int id : entries) {
            Button entry = (Button) findViewById(id);
            entry.setTypeface(typeface);
            entry.setOnClickListener(this);
        }

        rateApp = new RateApp(this);
        // The ad is shown inside nativeAdContainer; loading only starts at loadAdIntoContainer
        // below, after the helpers are built.
        nativeAdManager = new NativeAdManager(this, (LinearLayout) findViewById(R.id.nativeAdContainer), AppConstants.nativeAdId);
        lanviTecController = new LanviTecController(this);
        lanviTecController.setupViews();
        nativeAdManager.loadAdIntoContainer();

        // A push notification carries the promoted app's package.
        String packageName = getIntent().getStringExtra(packageNameExtraKey);
        // Null on an ordinary launch, so the store page opens only when the starting intent
        // carries the extra.
        if (packageName != null) {
            openUrl("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cameraEntry) {
            startActivity(new Intent(this, SelfiCamera.class));
        } else if (v.getId() == R.id.editorEntry) {
            // Preview opens the picker itself when it is given no captured photo.
            startActivity(new Intent(this, Preview.class));
        } else if (v.getId() == R.id.accessoriesEntry) {
            // A new picker per tap; the field holds the latest one so onActivityResult can submit
            // the returned data to it.
            imagePicker = new ImagePicker(this);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and a null picker get only the super call; a
        // RESULT_OK pick is passed to submit, which reports back through onImagesChosen or
        // onError.
        if (requestCode == ImagePicker.PICK_IMAGE_DEVICE && resultCode == RESULT_OK && imagePicker != null) {
            imagePicker.submit(data);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        Intent intent = new Intent(this, AccessoriesActivity.class);
        // Only the first chosen image is used, so the list must hold at least one entry or get(0)
        // throws.
        intent.putExtra("imagePath", images.get(0).getOriginalPath());
        startActivity(intent);
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back offers the rate dialog until the user has rated or sent feedback; after that it closes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        // The dialog takes the place of closing, so back keeps the screen open until refreshOptOut
        // reports true.
        if (!rateApp.refreshOptOut()) {
            rateApp.showDialog(this, getPackageName(), getString(R.string.app_name));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any URL is sent as ACTION_VIEW; when no installed app handles it, a toast naming the URL is
     * shown instead of the exception propagating.
     */
    public void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open " + url, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True if any network reports CONNECTED, by NativeAdManager's rule.
     */
    public boolean isNetworkAvailable() {
        return nativeAdManager.isNetworkAvailable();
    }
}
