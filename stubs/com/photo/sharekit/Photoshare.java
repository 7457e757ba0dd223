// Stand-in for the sharekit Photoshare screen (com.photo.sharekit): shows the picture whose Uri it
// is given as data and sends it with ACTION_SEND when its share button is tapped. It builds its
// own views, so it needs no resources. The NativeAdId extra is read and kept; no ad is shown.
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

public class Photoshare extends Activity {

    public Uri imageUri;
    public String nativeAdId;
    public ImageView imageView;
    public Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUri = getIntent().getData();
        nativeAdId = getIntent().getStringExtra("NativeAdId");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        shareButton = new Button(this);
        shareButton.setText("Share");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
        layout.addView(shareButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
