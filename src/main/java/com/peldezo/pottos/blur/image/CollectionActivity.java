/*
 * Lists the JPEGs in the "Blur Image" folder on external storage, newest first, as square
 * thumbnails a third of the screen width. The file array is read once in onCreate and then used by
 * both the adapter and the click listener, so a grid position is also an index into it. A tap
 * passes that file's path to ShareActivity through the interstitial. The back button and the Back
 * key both go to MainActivity the same way and finish this screen. onDestroy releases both ads.
 */
package com.peldezo.pottos.blur.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.adwrap.BannerSize;
import com.belarus.croatia.blur.image.R;
import com.peldezo.pottos.blur.image.ads.BannerAd;
import com.peldezo.pottos.blur.image.ads.InterstitialAd2;
import com.peldezo.pottos.blur.image.photo.BitmapUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The JPEGs saved in "Blur Image", newest first; a tap opens ShareActivity for that file. Back
 * returns to MainActivity through the interstitial.
 */
public class CollectionActivity extends AppCompatActivity {
    private final String	innerAdTag	= "collectionInner";
    private BannerAd		innerAd		= null;
    private final String	intAdTag	= "collectionInt";
    private InterstitialAd2 intAd		= null;

    private File[] images;
    private int thumbSize;

    /**
     * Must run after setContentView, because the banner needs banner_holder from the inflated
     * layout.
     */
    private void initAds() {
        intAd   = new InterstitialAd2(this, intAdTag);
        innerAd = new BannerAd((ViewGroup)findViewById(R.id.banner_holder), innerAdTag, BannerSize.SMALL);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initAds();

        File saveDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/Blur Image");
        // Only names ending in ".jpg" are kept, and the match is case-sensitive, so ".JPG" or
        // ".jpeg" files are not listed.
        images = saveDirectory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        // listFiles returns null when the folder is missing or unreadable; an empty array instead
        // lets the grid show its empty view.
        if(images == null) {
            images = new File[0];
        }
        // Comparing b before a sorts by descending time: with a at 100 and b at 200 the result is
        // positive, so b comes first.
        Arrays.sort(images, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // On a 1080-pixel-wide screen each thumbnail is 360 by 360.
        thumbSize = getResources().getDisplayMetrics().widthPixels / 3;

        GridView grid = (GridView) findViewById(R.id.grid);
        // The grid shows this view whenever the adapter's count is 0.
        grid.setEmptyView(findViewById(R.id.empty));
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent shareIntent = new Intent(CollectionActivity.this, ShareActivity.class);
                // The position indexes images directly because the adapter serves the same array
                // in the same order.
                shareIntent.putExtra("imageSaveLocation", images[position].getPath());
                intAd.showAdThenStart(shareIntent, true);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intAd.showAdThenLaunch(MainActivity.class, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(intAd != null) {
            intAd.destroy();
            intAd = null;
        }
        if(innerAd != null) {
            innerAd.destroy();
            innerAd = null;
        }

        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key takes the same route as the back button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            intAd.showAdThenLaunch(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves the shared images array to the grid; the item id is just the position.
     */
    class ImageAdapter extends BaseAdapter {
        public int getCount() {
            return images.length;
        }

        public Object getItem(int position) {
            return images[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps the size and scale type it got when it was created. Each call
            // decodes the file again at thumbSize and replaces the bitmap.
            ImageView imageView = (ImageView) convertView;
            if(imageView == null) {
                imageView = new ImageView(CollectionActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setImageBitmap(BitmapUtil.loadScaledBitmap(false, CollectionActivity.this,
                    Uri.fromFile(images[position]), thumbSize, thumbSize));
            return imageView;
        }
    }
}
