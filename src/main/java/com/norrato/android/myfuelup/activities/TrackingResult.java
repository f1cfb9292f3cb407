/*
 * Shows three fuel-up scores, passed in as float intent extras, as labels with a percentage and a
 * letter grade. From here the user can open a progress chart, close the screen, or share a bitmap
 * capture of shareView. Sharing first reveals actionShareBar. The Facebook button logs in through
 * SimpleFacebook when needed and then opens a native FacebookDialog photo share. The Twitter
 * button saves the capture as a JPEG and sends it through an ACTION_SEND intent aimed at a
 * matching installed app. A UiLifecycleHelper created in onCreate receives the lifecycle callbacks
 * and activity results, so the Facebook dialog's pending call can be tracked and completed.
 */
package com.norrato.android.myfuelup.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TrackingResult extends BaseActivity {
    /**
     * Extra keys for the three scores. setupView reads each with getFloatExtra, so callers must
     * put them as floats; a missing extra, or one stored under another type, falls back to 100.
     */
    public static final String TODAY_SCORE = "todayScore";
    public static final String YESTERDAY_SCORE = "yesterdayScore";
    public static final String AVERAGE_SCORE = "average";

    private View lblTitle;
    private View btnChart;
    private View btnShare;
    private View btnFinish;
    private View btnInfo;

    /**
     * Scores as received from the intent; -1 marks an incomplete value, as handled in
     * handleDisplayValue.
     */
    private float todayScore;
    private float yesterdayScore;
    private float average;
    private TextView lblTodayScore;
    private TextView lblYesterdayScore;
    private TextView lblAverage;

    private View shareView;
    private View actionShareBar;
    private View btnFacebook;
    private View btnTwitter;
    private View btnShareCancel;

    /**
     * Created in onCreate with no session callback. The lifecycle methods below forward to it, and
     * shareFacebook registers its dialog call with it.
     */
    private UiLifecycleHelper uiHelper;

    private SimpleFacebook mSimpleFacebook;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // It must exist before onResume or onActivityResult forward to it. It is handed the saved
        // state that onSaveInstanceState stored through it.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        setContentView(R.layout.tracking_result);

        // Instance used for the login check on btnFacebook and for publishing in doShareFacebook.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        // A missing extra defaults to 100, which shows as "100% (A++)".
        todayScore = getIntent().getFloatExtra(TODAY_SCORE, 100.0F);
        yesterdayScore = getIntent().getFloatExtra(YESTERDAY_SCORE, 100.0F);
        average = getIntent().getFloatExtra(AVERAGE_SCORE, 100.0F);
        lblTitle = findViewById(R.id.lblTitle);
        btnChart = findViewById(R.id.btnChart);
        btnShare = findViewById(R.id.btnShare);
        btnFinish = findViewById(R.id.btnFinish);
        btnInfo = findViewById(R.id.btnInfo);
        shareView = findViewById(R.id.shareView);
        actionShareBar = findViewById(R.id.actionShareBar);
        btnFacebook = findViewById(R.id.btnFacebook);
        btnTwitter = findViewById(R.id.btnTwitter);
        btnShareCancel = findViewById(R.id.btnShareCancel);
        lblTodayScore = (TextView) findViewById(R.id.lblTodayScore);
        lblYesterdayScore = (TextView) findViewById(R.id.lblYesterdayScore);
        lblAverage = (TextView) findViewById(R.id.lblAverage);
        handleDisplayValue(lblTodayScore, todayScore);
        handleDisplayValue(lblYesterdayScore, yesterdayScore);
        handleDisplayValue(lblAverage, average);

        // Tapping the title closes the screen, the same as btnFinish.
        lblTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingResult.this.finish();
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.showMessageAlert(TrackingResult.this, "MyFuelUp",
                        getResources().getString(R.string.tracking_result_info), "OK");
            }
        });

        btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MyProgress with the disable_menu flag set and finishes this screen, so
                // Back from the chart does not return to this result.
                Intent intent = new Intent(TrackingResult.this, MyProgress.class);
                intent.putExtra("disable_menu", true);
                TrackingResult.this.startActivity(intent);
                TrackingResult.this.finish();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reveals the share bar. Sharing starts from btnFacebook or btnTwitter, and
                // btnShareCancel or the next onResume hides the bar again.
                actionShareBar.setVisibility(View.VISIBLE);
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingResult.this.finish();
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When already logged in, the capture is shared at once. Otherwise login runs
                // first and onLogin shares it, while refused permissions, failures and exceptions
                // leave the screen as it is with no message.
                if (mSimpleFacebook.isLogin()) {
                    shareFacebook(FunctionUtils.exportViewToBitmap(shareView));
                } else {
                    // login listener
                    OnLoginListener onLoginListener = new OnLoginListener() {
                        @Override
                        public void onLogin() {
                            shareFacebook(FunctionUtils.exportViewToBitmap(shareView));
                        }

                        @Override
                        public void onNotAcceptingPermissions(Permission.Type type) {
                        }

                        @Override
                        public void onThinking() {
                        }

                        @Override
                        public void onException(Throwable throwable) {
                        }

                        @Override
                        public void onFail(String s) {

                        }
                    };
                    mSimpleFacebook.login(onLoginListener);
                }
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture is taken at click time, so it shows shareView as it looks at that
                // moment.
                shareTwitter(FunctionUtils.exportViewToBitmap(shareView));
            }
        });

        btnShareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionShareBar.setVisibility(View.GONE);
            }
        });
    }

    private void handleDisplayValue(TextView lblScore, float scoreToDisplay) {
        // The cast drops the fraction, so 89.9 becomes 89 and lands in the A band rather than A+.
        int score  = (int) scoreToDisplay;
        // Only exactly -1 counts as incomplete; any other negative value falls into the F band.
        if (score == -1) {
            lblScore.setText(getResources().getString(R.string.incomplete));
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_under_50));
        } else if (score <= 49) {
            lblScore.setText(score + "% (F)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_under_50));
        } else if (score <= 59) {
            lblScore.setText(score + "% (D)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_under_50));
        } else if (score <= 69) {
            lblScore.setText(score + "% (C)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_60_to_65));
        } else if (score <= 74) {
            lblScore.setText(score + "% (C+)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_65_to_70));
        } else if (score <= 79) {
            lblScore.setText(score + "% (B)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_70_to_75));
        } else if (score <= 84) {
            lblScore.setText(score + "% (B+)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_75_to_80));
        } else if (score <= 89) {
            lblScore.setText(score + "% (A)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_80_to_90));
        } else if (score <= 94) {
            lblScore.setText(score + "% (A+)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_90_to_95));
        } else {
            lblScore.setText(score + "% (A++)");
            lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_95_to_100));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the share bar on every resume, including the return from a share app or dialog. It
        // relies on setupView having already found actionShareBar.
        actionShareBar.setVisibility(View.GONE);


        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook helper, so a cancelled or failed share
        // dialog call is cleared and reported too.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }


    /**
     * Posts a fresh capture of shareView as a photo named MyFuelUp, visible to all friends,
     * through SimpleFacebook's publish rather than the native share dialog. progDlg is shown while
     * the request is in progress and dismissed on completion, failure or exception.
     */
    private void doShareFacebook() {
        // share listener
        OnPublishListener onPublishListener = new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                super.onComplete(response);
                if (progDlg != null && progDlg.isShowing()) progDlg.dismiss();
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                if (progDlg != null && progDlg.isShowing()) progDlg.dismiss();
            }

            @Override
            public void onFail(String reason) {
                super.onFail(reason);
                if (progDlg != null && progDlg.isShowing()) progDlg.dismiss();
            }

            @Override
            public void onThinking() {
                super.onThinking();
                progDlg.setText("sharing...");
                progDlg.show();
            }
        };

        // Make a photo post with builders, then publish
        Privacy privacy = new Privacy.Builder()
                .setPrivacySettings(Privacy.PrivacySettings.ALL_FRIENDS)
                .build();
        Photo photo = new Photo.Builder()
                .setImage(FunctionUtils.exportViewToBitmap(shareView))
                .setName("MyFuelUp")
                .setPrivacy(privacy)
                .build();

        mSimpleFacebook.publish(photo, onPublishListener);
    }

    /**
     * Builds the native photo share dialog around the single bitmap and hands the returned pending
     * call to uiHelper, so the result that later reaches onActivityResult can be matched. Any
     * exception from building or presenting the dialog shows the not-installed warning instead.
     */
    private void shareFacebook(Bitmap bitmapToShare) {
        //      For adding FB Integration
        try {
            List<Bitmap> bitmaps = new ArrayList<>();
            bitmaps.add(bitmapToShare);
            FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(this).addPhotos(bitmaps).build();
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } catch (Exception e) {
            AlertHelper.showWarningMessageAlert(this, "You don't seem to have facebook installed on this device");
        }
    }

    /**
     * Writes the bitmap to a file, then sends it to the first installed activity whose package or
     * class name contains "twitter". When getShareIntent finds none it returns null, setType on
     * that null throws, and the catch shows the not-installed warning. A failed save gives the
     * short toast instead.
     */
    private void shareTwitter(Bitmap bitmapToShare) {
        /*      For adding Twitter Integration
         * This will handle adding Twitter integeration
         */
        try {
            File file = persistImage(bitmapToShare, "selectedImage");
            if (file != null) {

                Intent share = getShareIntent("twitter");

                share.setType("image/*");

                // A file Uri pointing at the saved JPEG on external storage.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                startActivity(share);
            } else {
                Toast.makeText(this, "Cannot share this image", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AlertHelper.showWarningMessageAlert(this, "You don't seem to have twitter installed on this device");
        }
    }

    /**
     * This will queries the package manager to see which activities are available
     **/
    private Intent getShareIntent(String type) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("*/*");

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);


        System.out.println("resinfo: " + resInfo);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Matching is a substring test on the lowercased package name or activity class
                // name, with type compared as given, so type must be lowercase. The first hit in
                // the package manager's order wins, and setPackage then sends the intent straight
                // to that app without a chooser.
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // Both no match and an empty result list give null.
            if (!found) return null;

            return share;
        }
        return null;
    }

    /**
     * Saves the bitmap as a JPEG on external storage; returns null on failure
     **/
    private File persistImage(Bitmap bitmap, String name) {
        // With the fixed name shareTwitter passes, every call writes savedImage/selectedImage.jpg,
        // so each share overwrites the previous capture.
        String iconsStoragePath = Environment.getExternalStorageDirectory() + "/savedImage/";
        File sdIconStorageDir = new File(iconsStoragePath);

        //create storage directories, if they don't exist
        sdIconStorageDir.mkdirs();

        // The mkdirs result is not checked. If the folder still does not exist, opening the stream
        // throws and the method returns null.
        File imageFile = new File(iconsStoragePath, name + ".jpg");
        try {
            OutputStream os = new FileOutputStream(imageFile);
            try {
                // Writes the JPEG at quality 100 and flushes it. The finally block closes the
                // stream even when compression throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } finally {
                os.close();
            }
        } catch (Exception e) {
            Log.e("saving image", "Error writing bitmap", e);
            // Null makes shareTwitter show its cannot-share toast.
            imageFile = null;
        }

        return imageFile;
    }
}
