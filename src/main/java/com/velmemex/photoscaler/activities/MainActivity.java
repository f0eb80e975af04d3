/*
 * Shows one chosen image at a time and lets the user step to the gallery entries on either side of
 * it, resize it to a preset or custom resolution and save it, share it, or open the first saved
 * resized photo in a viewer. Loading and resizing run on worker threads that pass their work to
 * the UI thread through runOnUiThread, with a latch so the spinner replaces the old bitmap before
 * it is recycled. A bound billing service reports the owned items that set Settings.ADMOB_ENABLED,
 * and that flag controls the banner, the interstitial and the Buy menu item. The interstitial is
 * shown when the count of bitmaps placed in the view is a multiple of ten, and that count is kept
 * in shared preferences across pauses. The gallery path list is read only once storage access is
 * granted, and it drives both the neighbour lookup by file name and the conversion of picked
 * images.
 */
package com.velmemex.photoscaler.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appcoins.billing.AppcoinsBilling;
import com.appcoins.migrator.BillingUtils;
import com.appcoins.sdk.billing.WalletBinderUtil;
import com.appcoins.sdk.billing.helpers.AppCoinsPendingIntentCaller;
import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.velmemex.photoscaler.R;
import com.velmemex.photoscaler.image.BitmapImage;
import com.velmemex.photoscaler.image.Resolutions;
import com.velmemex.photoscaler.utils.GestureProcessor;
import com.velmemex.photoscaler.utils.RateAndBuyDialog;
import com.velmemex.photoscaler.utils.Settings;
import com.velmemex.photoscaler.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Swipes reach the view through OnTouchListener, the rate-and-buy dialog calls back through
 * BuyHandler, and scan results arrive through the MediaScannerConnectionClient callbacks.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, BuyHandler, MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Names listed from the resized-pictures folder by onActionOpenResized; only the first one is
     * scanned and opened.
     */
    String[] allFiles;
    /**
     * Holds at most one scanner connection; startScan closes the old one and onScanCompleted
     * closes and clears it.
     */
    private MediaScannerConnection conn;
    /**
     * Read in onMediaScannerConnected, so it must be set before startScan is called.
     */
    private String scanPath;
    /**
     * After a resize this becomes the saved file's uri, so share, info and the next saved name all
     * use the saved copy.
     */
    private Uri imageUri;
    /**
     * Set by setPrevNextImages; null means there is no neighbour on that side and its button is
     * hidden.
     */
    private Uri prevImageUri;
    private Uri nextImageUri;
    /**
     * Replaced and recycled from worker threads; freeImageViewBitmap does this under the activity
     * lock.
     */
    private BitmapImage image;


    /**
     * Marks a scan started from the open-resized action, so a scan after a resize does not launch
     * a viewer.
     */
    private boolean resizedPhotosCalled;

    ImageButton prevButton;
    ImageButton nextButton;
    private ImageView imageView;

    private static final int SELECT_PICTURE = 0x101;
    private static final int BUY_REMOVE_ADS = 0x102;
    private static final int FILE_CODE = 0x103;
    private static final int PERMISSION_WRITE_STORAGE = 1;

    private static final String TAG = MainActivity.class.getName();
    /**
     * With 10, the interstitial can show on the 10th, 20th and later displays, but only if an ad
     * is loaded by then.
     */
    private static final int NUMBER_OF_RESIZE_TO_DISPLAY_INTERSTITIAL = 10;

    private AppcoinsBilling mService;
    private ServiceConnection mServiceConnection;
    private final Preferences preferences = new Preferences();
    private GestureProcessor gestureProcessor = new GestureProcessor();
    private InterstitialAd interstitialAd;
    /**
     * Goes up each time a bitmap enters the view, drops to 0 when an interstitial closes, is saved
     * on pause and read back when the interstitial is set up.
     */
    private int interstitialCounter;
    /**
     * Stays null until storage access is granted; entries are matched to images by substring of
     * the file name.
     */
    private List<String> galeryImages;
    /**
     * Set while the picker is open so a second open is ignored; onActivityResult clears it for any
     * result code.
     */
    private volatile boolean interfaceBlocked;
    /**
     * True from the moment a swipe is acted on until the load finishes or no neighbour exists;
     * touches in between are consumed and ignored.
     */
    private volatile boolean handleGestureInProgress;
    /**
     * Once the user denies access, onResume stops asking for the rest of this activity's life.
     */
    private boolean storagePermissionDenied;

    /**
     * Asks billing API version 3 for owned in-app items. Any owned item turns ads off and an empty
     * or missing list turns them on; a non-zero response code leaves the flag as it was. Any
     * exception turns ads on and shows a message, so an unverified purchase still shows ads.
     */
    private void checkBuyRemoveAdsState() {
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (ownedSkus != null && !ownedSkus.isEmpty()) {
                    Settings.ADMOB_ENABLED = false;
                } else {
                    Settings.ADMOB_ENABLED = true;
                }
            }
        } catch (Exception e) {
            Settings.ADMOB_ENABLED = true;
            Log.e(TAG, "Cannot verify ADS enabled/disabled state! Msg: " + e.getMessage());
            showInfo("Cannot verify bought products!");
        }
    }

    /**
     * Swaps a picked uri for the gallery content uri of the entry with the same file name, so
     * neighbour lookup starts from a gallery item. With no list, no match or an error, the picked
     * uri is used unchanged.
     */
    private Uri convertUriToGalleryItem(Uri imageUri) {
        try {
            Uri result = getImageFromList(imageUri);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot convert image Uri to gallery item: " + e.getMessage());
        }
        return imageUri;
    }

    @NonNull
    private String cutTooLongString(String s) {
        // A string of 30 characters or fewer is kept; a 40-character string keeps its first 16,
        // adds "..." and keeps its last 10, giving 29 characters.
        if (s.length() > 30) {
            s = s.substring(0, 16) + "..." + s.substring(s.length() - 10);
        }
        return s;
    }

    /**
     * Decides if admob interstitial ad should be displayed
     */
    private boolean decideAdInterstitial() {
        if (Settings.ADMOB_ENABLED){
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // A counter of 10 passes and 11 does not; 0 also passes, so a fresh start or a
                // just-closed ad qualifies as soon as an ad is loaded.
                if (interstitialCounter % NUMBER_OF_RESIZE_TO_DISPLAY_INTERSTITIAL == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void disablePrevNextButtons() {
        // Posted to the UI thread because setImage calls this from its worker; setPrevButton and
        // setNextButton enable the buttons again.
        runOnUiThread(new Runnable() {
            public void run() {
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
            }
        });
    }

    /**
     * Shares the activity lock with the other synchronized methods; the null left behind makes
     * later resize and info calls see no image.
     */
    private synchronized void freeImageViewBitmap() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    /**
     * Adds "_" only when extra is non-empty and "." only when there is an extension. If
     * Utils.getName gives "photo" and the extension is "jpg", extra "800x600" yields
     * "photo_800x600.jpg"; with no extension it yields "photo_800x600".
     */
    private String getFinalName(String extra) {
        String name = Utils.getNameFromUri(this, imageUri);
        String extension = Utils.getExtenstion(name);
        String separator = !extra.isEmpty() ? "_" : "";
        String extSeparator = !extension.isEmpty() ? "." : "";
        return Utils.getName(name) + separator + extra + extSeparator + extension;
    }

    private Uri getImageFromList(Uri imageUri) {
        if (galeryImages == null) {
            return null;
        }
        String name = Utils.getNameFromUri(this, imageUri);
        // The first path that contains the name wins, so a short name can match a longer path that
        // holds it.
        for (String s : galeryImages) {
            if (s.contains(name)) {
                return Utils.getImageContentUri(this, s);
            }
        }
        return null;
    }

    @NonNull
    private String[] getResolutionStrings() {
        Resolutions availableResolutions = new Resolutions(image.getWidth(), image.getHeight());
        String[] items = availableResolutions.getStringArray();
        // The last slot becomes the custom label, which showScaleDialogRes matches against no
        // dimension and so routes to the custom dialog.
        items[items.length - 1] = getString(R.string.custom_res);
        return items;
    }

    /**
     * Built from the same image size as getResolutionStrings, so the dialog's strings line up with
     * these dimensions for matching by text.
     */
    private List<Resolutions.Dimension> getResolutions() {
        Resolutions availableResolutions = new Resolutions(image.getWidth(), image.getHeight());
        return availableResolutions.getResolutions();
    }

    private synchronized boolean handleGesture(GestureProcessor.Gesture gesture) {
        // Returning true consumes the touch, so taps are also swallowed while a swipe's load runs;
        // NONE returns false and leaves click handling to the view.
        if (handleGestureInProgress) {
            return true;
        }
        if (gesture == GestureProcessor.Gesture.NONE) {
            return false;
        }
        handleGestureInProgress = true;
        // Each gesture goes to the handler of the opposite name, in line with the swapped view ids
        // in initializeButtons.
        if (gesture == GestureProcessor.Gesture.SLIDE_NEXT) {
            onPrevButtonClicked();
        } else if (gesture == GestureProcessor.Gesture.SLIDE_PREV) {
            onNextButtonClicked();
        }
        return true;
    }

    private void hidePrevNextButtons() {
        prevButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
    }

    private void initializeAdInterstitial() {
        if (Settings.ADMOB_ENABLED){
            // The saved counter is read before the ad is created so the interval carries over
            // between launches.
            readResizeCounter();
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Resetting here and loading again keeps one ad ready and restarts the count
                    // of ten displays.
                    interstitialCounter = 0;
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }
    }

    /**
     * Called after the ads SDK starts and after the billing service connects or a purchase
     * returns; each call reads the flag as it is at that moment.
     */
    private void initializeAdmob() {
        AdView adView = findViewById(R.id.adViewMain);
        if (Settings.ADMOB_ENABLED) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.INVISIBLE);
        }
        // The menu is built again, so the Buy item follows ADMOB_ENABLED too.
        invalidateOptionsMenu();
    }

    private void initializeButtons() {
        // prevButton is bound to the view with the next id and nextButton to the one with the prev
        // id.
        prevButton = findViewById(R.id.imageButtonNext);
        nextButton = findViewById(R.id.imageButtonPrev);

        prevButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.this.onPrevButtonClicked();
                    }
                });
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.this.onNextButtonClicked();
                    }
                });

        // With no image yet both neighbours are null, so these hide the buttons.
        setPrevButton();
        setNextButton();
    }

    private void initializeImageView() {
        imageView = findViewById(R.id.imageView);
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.this.onImageViewClicked();
                    }
                }
        );
        // The touch listener sees events first; onTouch returns false for no gesture, so the click
        // listener still fires on a plain tap.
        imageView.setOnTouchListener(this);
    }

    private void initializeInAppBilling() {
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With mService null, the Buy action shows a message instead of starting a
                // purchase.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = AppcoinsBillingStubHelper.Stub.asInterface(service);
                // The flag must be set before initializeAdmob reads it to show or hide the banner
                // and the Buy item.
                checkBuyRemoveAdsState();
                MainActivity.this.initializeAdmob();
                showRateDialogOnCounter();
            }
        };

        Intent serviceIntent = new Intent(BillingUtils.getBillingServiceActionProxy());
        serviceIntent.setPackage(BillingUtils.getBillingServicePackageProxy());

        WalletBinderUtil.bindService(this, serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean isPrevNextButtonEnabled() {
        // This returns true, so the guard in setPrevButton and setNextButton never stops them.
        return true;
    }

    private synchronized void onActionOpen() {
        if (interfaceBlocked) {
            return;
        }else{
            // Set before launching so a quick second tap cannot open another picker.
            interfaceBlocked = true;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    private void onActionOpenResized() {
        try {
            //if the value is true the intent will be launched
            resizedPhotosCalled = true;
            String path = Environment.getExternalStorageDirectory().getPath() + Utils.PICTURES_FOLDER;
            //Creating the object of directory "path"
            File files = new File(path);
            //accessing the content of the directory
            allFiles = files.list();
            //condition applied to confirm if at least one file is available in the directory or not
            if (allFiles.length <= 0) {
                Log.i(TAG, "No resized photos found");
                showInfo(getString(R.string.not_supported));
            } else {
                //displaying all the files in Log.I
                for (int i = 0; i < allFiles.length; i++) {
                    Log.i(TAG, "all file path: " + allFiles[i]);
                }
                scanPath = path + allFiles[0];
                Log.i(TAG, " SCAN_PATH  " + scanPath);
                // onScanCompleted opens a viewer on the scanned uri because resizedPhotosCalled is
                // set.
                startScan();
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot open folder with resized images: " + e.getMessage());
            showInfo(getString(R.string.not_supported));
        }
    }

    private void onActionResize() {
        if (image == null) {
            showInfo(getString(R.string.select_image));
        } else {
            showScaleDialogRes();
        }
    }

    private void onActionShare() {
        if (image == null) {
            showInfo(getString(R.string.select_image));
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // imageUri points at the saved copy after a resize, so that copy is shared.
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, "Share BitmapImage"));
        }
    }

    private void onImageViewClicked() {
        if (image == null) {
            showInfo(getString(R.string.select_image));
            onActionOpen();
        } else {
            showImageInfo();
        }
    }

    private void onNextButtonClicked() {
        if (nextImageUri != null) {
            setImage(nextImageUri);
        } else {
            // No load starts here, so the gesture lock is released directly; setImage releases it
            // in its finally block.
            unlockGestureHandle();
        }
    }

    private void onPrevButtonClicked() {
        if (prevImageUri != null) {
            setImage(prevImageUri);
        } else {
            unlockGestureHandle();
        }
    }

    private void readGalleryImages() {
        try {
            this.galeryImages = Utils.getAllShownImagesPath(this);
            Log.d(TAG, "Number of files found: " + galeryImages.size());
        } catch (Exception e) {
            // On failure any earlier list is kept.
            Log.e(TAG, "Cannot get images list from the gallery - err: " + e.getMessage());
        }
    }

    private void readResizeCounter() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        interstitialCounter = pref.getInt(getString(R.string.str_pref_resize_counter), 0);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Resizing and saving run off the UI thread. The spinner is in the view before the old bitmap
     * is recycled, and the final bitmap is posted back through runOnUiThread.
     */
    private void resizeImage(final Resolutions.Dimension dim) {
        final Context ctx = this;
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "Resize image...");
                    setImageViewSpinner();
                    image.resize(dim.width, dim.height);
                    imageUri = Uri.parse(Utils.saveBitmap(image, getFinalName(dim.toString())));
                    // Scans the saved file so the media store knows it; resizedPhotosCalled is
                    // left false here, so no viewer opens.
                    startRefresh();
                    // The size comes from the saved file, not from the bitmap in memory.
                    image.setSize(Utils.getSizeFromUri(ctx, imageUri));
                    setImageViewBitmap(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The image is shown again so the spinner does not stay in the view after a
                    // failure.
                    setImageViewBitmap(0);
                    showInfo(getString(R.string.save_error));
                }
            }
        })).start();
    }

    private void saveResizeCounter() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(getString(R.string.str_pref_resize_counter), interstitialCounter);
        // apply writes in the background without blocking onPause.
        editor.apply();
    }

    private void setImage(final Uri uri) {
        final Context ctx = this;

        (new Thread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "Getting bitmap from media store");
                    // Buttons stay disabled during the load so a tap cannot start a second one.
                    disablePrevNextButtons();
                    // Orientation is read before decoding and applied to the new image, and then
                    // to the view.
                    float orientation = Utils.getOrientation(ctx, uri);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap != null) {
                        // imageUri changes only after a successful decode, so a failed load keeps
                        // the old name and share target.
                        imageUri = uri;
                        // The spinner is in the view before the old bitmap is recycled, so the view
                        // never draws the bitmap that is freed.
                        setImageViewSpinner();
                        freeImageViewBitmap();
                        image = new BitmapImage.Builder(bitmap)
                                .name(Utils.getNameFromUri(ctx, imageUri))
                                .size(Utils.getSizeFromUri(ctx, imageUri))
                                .build();
                        image.rotate(orientation);
                        setImageViewBitmap(orientation);
                        // Neighbours are recomputed from the new image's name, which also sets
                        // both buttons again.
                        setPrevNextImages(ctx);
                    } else {
                        showInfo(getString(R.string.image_error));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showInfo(getString(R.string.image_error));
                    // Brings the buttons back for the neighbours that were known before the failed
                    // load.
                    setPrevButton();
                    setNextButton();
                } finally {
                    // Runs on every path, so a swipe that leads to a failed load still frees
                    // gesture handling.
                    unlockGestureHandle();
                }
            }
        })).start();
    }

    /**
     * Skipped with a log when the bitmap is null; otherwise each display adds one to the counter
     * and may show the interstitial, including displays after a resize or a failed resize.
     */
    private void setImageViewBitmap(float orientation) {
        if (image.getBitmap() == null) {
            Log.w(TAG, "Trying to set null bitmap to image view");
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Loading bitmap to image view");
                setImageViewScaleType(image.getBitmap());
                imageView.setImageBitmap(image.getBitmap());
                imageView.invalidate();
                showImageInfo();
                interstitialCounter++;
                showInterstitial();
            }
        });
    }

    private void setImageViewScaleType(Bitmap bitmap) {
        // An 800x600 bitmap in a view measured at 1080x1500 is shown at its own size, centred;
        // larger bitmaps are fitted and drawn in a software layer.
        if (bitmap.getWidth() <= imageView.getMeasuredWidth() && bitmap.getHeight() <= imageView.getMeasuredHeight()) {
            imageView.setLayerType(View.LAYER_TYPE_NONE, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Off the UI thread, this waits until the spinner has replaced the shown bitmap.
     */
    private void setImageViewSpinner() throws InterruptedException {
        final CountDownLatch shown = new CountDownLatch(1);
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Loading spinner bitmap to image view");
                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(R.mipmap.spinner);
                imageView.invalidate();
                shown.countDown();
            }
        });
        // Blocks the worker until the UI thread has shown the spinner, so the recycle that follows
        // cannot hit a bitmap still in the view.
        shown.await();
    }

    private void setNextButton() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isPrevNextButtonEnabled()) {
                    return;
                }
                if (nextImageUri != null) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(true);
                } else {
                    // Hidden but not disabled here; the disabled state from a load stays until a
                    // neighbour appears.
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setPrevButton() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isPrevNextButtonEnabled()) {
                    return;
                }
                if (prevImageUri != null) {
                    prevButton.setVisibility(View.VISIBLE);
                    prevButton.setEnabled(true);
                } else {
                    prevButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Finds the gallery entries on either side of the current image. For example, with list [a, b,
     * c] and the image named b: at a there is no match and prev becomes a. At b there is a match
     * and prevImageUri becomes uri(a). At c the match is already found, so nextImageUri becomes
     * uri(c) and the loop stops. Matching is by substring, so the first entry containing the name
     * wins.
     */
    private void setPrevNextImages(Context ctx) {
        // Cleared first, so an image whose name is not in the list, or no list at all, leaves both
        // null and hides both buttons.
        prevImageUri = null;
        nextImageUri = null;
        String prev = null;
        boolean found = false;
        if (galeryImages != null) {
            for (String s : galeryImages) {
                Log.d(TAG, s);
                // This check comes before the name match so that the entry right after the match,
                // not the match itself, becomes the next image. The first entry has no previous
                // image, so the match is kept in its own flag.
                if (found) {
                    nextImageUri = Utils.getImageContentUri(ctx, s);
                    break;
                }
                if (s.contains(image.getName())) {
                    Log.d(TAG, "Found image: " + s);
                    found = true;
                    prevImageUri = Utils.getImageContentUri(ctx, prev);
                }
                prev = s;
            }
        }
        Log.d(TAG, "Prev image: " + (prevImageUri != null ? prevImageUri.toString() : ""));
        Log.d(TAG, "Next image: " + (nextImageUri != null ? nextImageUri.toString() : ""));
        setPrevButton();
        setNextButton();
    }

    private void showBuyRemoveAds() {
        try {
            // start the purchase UI flow.
            if (!Settings.ADMOB_ENABLED || mService == null){
                showInfo(getString(R.string.now_avail));
            } else {
                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), "com.velmemex.photoscaler.remove.ads", "inapp", BillingUtils.buildIntentPayload(""));
                com.appcoins.migrator.Utils.addEventPurchaseIntent(getPackageName(), "com.velmemex.photoscaler.remove.ads");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The purchase result comes back to onActivityResult with BUY_REMOVE_ADS.
                AppCoinsPendingIntentCaller.startPendingAppCoinsIntent(this, pendingIntent.getIntentSender(), BUY_REMOVE_ADS, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.e(TAG,"Cannot complete the buy remove ads operation!");
        }
    }

    private void showCustomResDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.res, null);

        // The OK button lives in the inflated layout, not in the dialog's own buttons, so the
        // dialog is closed by hand after a valid entry.
        Button okButton = subView.findViewById(R.id.okButton);
        final EditText width = subView.findViewById(R.id.width);
        final EditText height = subView.findViewById(R.id.height);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.custom_res));
        builder.setView(subView);
        final AlertDialog alertDialog = builder.create();

        okButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // An empty field counts as 0, and a value beyond the int range is not
                        // taken. The dialog stays open until both values are positive.
                        try {
                            int widthValue = width.getText().length() > 0 ? Integer.valueOf(width.getText().toString()) : 0;
                            int heightValue = height.getText().length() > 0 ? Integer.valueOf(height.getText().toString()) : 0;

                            if (widthValue > 0 && heightValue > 0) {
                                resizeImage(new Resolutions.Dimension(widthValue, heightValue));
                                alertDialog.dismiss();
                            }
                        } catch (NumberFormatException e) {
                            // The dialog stays open, as for a value that is not positive.
                        }
                    }
                }
        );

        alertDialog.show();
    }

    private void showImageInfo() {
        if (image != null && image.getBitmap() != null) {
            // The "Name: " prefix counts toward the 30-character cut. The message reads, for
            // example, "Name: x.jpg" then a line with the size and "Resolution: 800x600".
            String name = cutTooLongString("Name: " + Utils.getNameFromUri(this, imageUri));
            String dims = "Resolution: " + image.getWidth() + "x" + image.getHeight();
            String size = "Size: " + image.getSizeString();
            showInfo(name + "\n" + size + ", " + dims);
        }
    }

    private void showInfo(final String info) {
        // Posted to the UI thread so worker threads can report errors through it.
        runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(findViewById(android.R.id.content), info, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    private void showInterstitial() {
        if (decideAdInterstitial()) {
            interstitialAd.show();
        }
    }

    private void showPrivacyPolicy() {
        Intent privacyIntent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
        startActivity(privacyIntent);
    }

    private void showRateDialog() {
        RateAndBuyDialog.show(this, this);
    }

    private void showRateDialogOnCounter() {
        // preferences.checkStartCounter decides from the start counter that onCreate increases.
        if (preferences.checkStartCounter(this)) {
            showRateDialog();
        }
    }

    private void showScaleDialogRes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_res));

        final String[] items = getResolutionStrings();
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The tapped text is compared with each dimension's string; the custom label
                // matches none and opens the custom dialog.
                for (Resolutions.Dimension dim : getResolutions()) {
                    if (items[item].compareTo(dim.toString()) == 0) {
                        resizeImage(dim);
                        return;
                    }
                }
                showCustomResDialog();
            }
        });

        builder.show();
    }

    private void startRefresh(){
        // The saved file's path becomes the scan target.
        if (imageUri != null){
            scanPath = imageUri.getPath();
            startScan();
        }
    }

    private void startScan() {
        Log.i("Connected", "success" + conn);
        if (conn != null) {
            // An unfinished earlier connection is closed before the new one replaces it.
            conn.disconnect();
        }
        conn = new MediaScannerConnection(this, this);
        conn.connect();
    }

    private void unlockGestureHandle(){
        handleGestureInProgress = false;
    }

    /**
     * Implementation is required by interface BuyHandler
     */
    @Override
    public void buy() {
        showBuyRemoveAds();
    }

    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before the result check, so a cancelled picker also unblocks the Open action.
        interfaceBlocked = false;

        if (resultCode != RESULT_OK) { //if nothing was selected
            return;
        }

        if (requestCode == SELECT_PICTURE) {
            // Neighbours are cleared and the buttons hidden before the new load, so a stale
            // neighbour cannot be tapped.
            prevImageUri = null;
            nextImageUri = null;
            setPrevButton();
            setNextButton();
            setImage(convertUriToGalleryItem(data.getData()));
        } else if (requestCode == BUY_REMOVE_ADS) {
            //The Remove Ads purchase is confirmed with the owned items of the billing service
            if (mService != null) {
                // Skipped without a bound service; initializeAdmob then uses the flag as it
                // stands.
                checkBuyRemoveAdsState();
            }
            initializeAdmob();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy with no checks enabled, replacing any set before.
        StrictMode.setVmPolicy(builder.build());

        // Initialisation finishes later, and only then are the banner and the interstitial set up.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                MainActivity.this.initializeAdmob();
                MainActivity.this.initializeAdInterstitial();
            }
        });

        initializeInAppBilling();
        initializeImageView();
        initializeButtons();

        // Counted on each create, including one after a configuration change, for the rate dialog
        // check.
        preferences.increaseStartCounter(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem remove_ads = menu.findItem(R.id.action_buy);
        // The Buy item shows only while ads are on; initializeAdmob rebuilds the menu when the
        // flag may have changed.
        remove_ads.setVisible(Settings.ADMOB_ENABLED);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while the service is connected.
        if (mService != null) {
            BillingUtils.unbindServiceProxyWallet(this, mServiceConnection);
        }
    }

    @Override
    public void onMediaScannerConnected() {
        Log.i(TAG, "onMediaScannerConnected: success" + conn);
        // Every scan is tagged as JPEG, whatever the saved file's type.
        conn.scanFile(scanPath, "image/jpeg");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_open) {
            onActionOpen();
        } else if (id == R.id.action_resize) {
            onActionResize();
        } else if (id == R.id.action_share) {
            onActionShare();
        } else if (id == R.id.action_open_resized) {
            onActionOpenResized();
        } else if (id == R.id.action_rate) {
            showRateDialog();
        } else if (id == R.id.action_buy) {
            showBuyRemoveAds();
        } else if (id == R.id.action_privacy) {
            showPrivacyPolicy();
        }

        // Handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveResizeCounter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_STORAGE: {
                // Only the first result is read; an empty result from a cancelled request neither
                // reads the list nor marks denial, so the next resume asks again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    readGalleryImages();
                } else if (grantResults.length > 0) {
                    storagePermissionDenied = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Permission is checked on every resume, and asked for until the user denies it. The
        // gallery list, which drives neighbour navigation, is read only once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!storagePermissionDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE);
            }
        } else {
            readGalleryImages();
        }
        super.onResume();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            Log.i(TAG, "onScanCompleted" + uri + "- success - " + conn);
            Log.i(TAG, "URI " + uri);
            if (uri != null) {
                // Only a scan started by the open-resized action opens a viewer, and the flag is
                // cleared so a later scan does not.
                if (resizedPhotosCalled) {
                    resizedPhotosCalled = false;
                    Intent uriIntent = new Intent(Intent.ACTION_VIEW);
                    uriIntent.setData(uri);
                    startActivity(uriIntent);
                }
            }
        } finally {
            // Runs whether or not a uri came back, so the next startScan finds no open connection.
            conn.disconnect();
            conn = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the processor, which decides the gesture; the return value tells the
        // view whether the touch was consumed.
        gestureProcessor.processEvent(event);
        return handleGesture(gestureProcessor.getGesture());
    }
}
