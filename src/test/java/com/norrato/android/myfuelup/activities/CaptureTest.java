/*
 * Exercises the meal capture screen: attaching a camera or gallery photo and a note, saving them
 * to a per-day file and to the server, removing the photo, and sharing it. A camera or gallery
 * answer is faked by sending a result back for the activity the screen last started (pick), and
 * gallery images are real JPEGs in temp files that the shadow content resolver serves under a
 * content URI (gallery). The first test reopens capture from one tracking screen several times,
 * and between openings it hands the cancelled result back to tracking.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void aMealGetsAPhotoAndANoteThenLosesThePhoto() throws Exception {
        String user = "capture-meal@example.com";
        MyFuelActivity myFuel = AppFlow.newPremiumUser(user);
        myFuel.findViewById(R.id.lblMyTracking).performClick();
        MyTrackingActivity tracking = AppFlow.next(myFuel, MyTrackingActivity.class);
        String today = DateUtils.formatDate(new Date(), "dd.MM.yyyy");
        // The path joins the image directory, today's date as dd.MM.yyyy and the meal name lunch;
        // the exists checks below hold only if the screen writes exactly this path.
        File saved = new File(FunctionUtils.getSavedImageDirectory(tracking) + today + "lunchdailyNoteImgMyfuelUp.jpg");
        // Save requests counted from here, so the later waits for before plus n, and the subList
        // check, ignore requests made before this point.
        int before = TrackingTest.saves().size();

        // a camera photo is shown; Cancel keeps and sends nothing
        CaptureActivity capture = capture(tracking);
        assertEquals("lunch", TrackingTest.text(capture, R.id.lblTitle));
        capture.findViewById(R.id.camera).performClick();
        capture.findViewById(R.id.btnTakePhoto).performClick();
        // The camera answer carries the bitmap itself in the data extra, so assertSame checks that
        // the screen shows that very object.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        pick(capture, new Intent().putExtra("data", photo));
        assertSame(photo, ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.selectedImage)).getDrawable()).getBitmap());
        capture.findViewById(R.id.btnCancelSave).performClick();
        assertTrue(capture.isFinishing());
        // Cancel finishes the screen without writing the file.
        assertFalse(saved.exists());
        // Tracking gets the capture's cancelled result, as when the screen closes, before it opens
        // capture again.
        shadowOf(tracking).receiveResult(capture.getIntent(), Activity.RESULT_CANCELED, null);

        // a gallery photo and a note are saved, the photo scaled to 600 wide, and the new day submitted
        capture = capture(tracking);
        capture.findViewById(R.id.camera).performClick();
        capture.findViewById(R.id.btnChoosePhoto).performClick();
        pick(capture, new Intent().setData(gallery(capture, 800, 600)));
        assertEquals(View.VISIBLE, capture.findViewById(R.id.selectedView).getVisibility());
        ((TextView) capture.findViewById(R.id.txtComment)).setText("Grilled, no sauce");
        capture.findViewById(R.id.btnSave).performClick();
        TestServer.waitFor(() -> TrackingTest.saves().size() > before);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        // Worked number: 800x600 scaled to 600 wide keeps its 4:3 ratio, so the height is 600 x
        // 600 / 800 = 450; inJustDecodeBounds reads only the size, without decoding the pixels.
        assertEquals("600x450", size.outWidth + "x" + size.outHeight);
        // Entry 1 of the day's dailyActions on the server is lunch, the same meal index the
        // capture helper taps in the tracking list.
        JSONObject lunch = TrackingTest.serverDay(user, today).getJSONArray("dailyActions").getJSONObject(1);
        assertEquals("Grilled, no sauce", lunch.getString("note"));
        // The server's image, decoded from base64, must be byte for byte the file saved on the
        // device.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Base64.getDecoder().decode(lunch.getString("image")));
        shadowOf(tracking).receiveResult(capture.getIntent(), Activity.RESULT_CANCELED, null);

        // again: the photo and note are shown; Delete and Save remove the photo only, by an update
        capture = capture(tracking);
        assertEquals(View.VISIBLE, capture.findViewById(R.id.selectedView).getVisibility());
        assertEquals("Grilled, no sauce", TrackingTest.text(capture, R.id.txtComment));
        capture.findViewById(R.id.btnDelete).performClick();
        assertEquals(View.GONE, capture.findViewById(R.id.selectedView).getVisibility());
        capture.findViewById(R.id.btnSave).performClick();
        TestServer.waitFor(() -> TrackingTest.saves().size() > before + 1);
        assertFalse(saved.exists());
        lunch = TrackingTest.serverDay(user, today).getJSONArray("dailyActions").getJSONObject(1);
        // Joined into one string so that a failure shows both values; opt gives null for an absent
        // key, so this checks that the note stays and the image is gone.
        assertEquals("Grilled, no sauce null", lunch.getString("note") + " " + lunch.opt("image"));
        // The first save of the day went to the submit path, and the photo removal to the update
        // path.
        assertEquals(Arrays.asList(TrackingTest.SUBMIT, TrackingTest.UPDATE), TrackingTest.saves().subList(before, before + 2));
        shadowOf(tracking).receiveResult(capture.getIntent(), Activity.RESULT_CANCELED, null);

        // a new photo is saved without the delete flag; shared on Twitter, then deleted, its file goes
        capture = capture(tracking);
        capture.findViewById(R.id.btnChoosePhoto).performClick();
        pick(capture, new Intent().setData(gallery(capture, 300, 200)));
        capture.findViewById(R.id.btnSave).performClick();
        TestServer.waitFor(() -> TrackingTest.saves().size() > before + 2);
        // A save with a new photo sends no deleteImage field in its update body.
        assertFalse(TestServer.last(TrackingTest.UPDATE).bodyText().contains("deleteImage"));
        shadowOf(tracking).receiveResult(capture.getIntent(), Activity.RESULT_CANCELED, null);
        capture = capture(tracking);
        // Registered before Share, so that the Twitter button starts a send instead of showing the
        // not-installed alert.
        twitterInstalled(capture);
        capture.findViewById(R.id.btnShare).performClick();
        capture.findViewById(R.id.btnTwitter).performClick();
        capture.findViewById(R.id.btnDelete).performClick();
        capture.findViewById(R.id.btnSave).performClick();
        // The file is already gone right after Save, before the server has answered, so its
        // removal does not wait for the request.
        assertFalse(saved.exists());
        TestServer.waitFor(() -> TrackingTest.saves().size() > before + 3);
    }

    @Test
    public void aPictureThatCannotBeReadOrSavedLeavesTheScreenAsItWas() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra(CaptureActivity.MEAL_NAME, "snack")).setup().get();
        capture.findViewById(R.id.btnChoosePhoto).performClick();
        File gone = File.createTempFile("meal", ".jpg"); // a picture removed since, which the view cannot open
        gone.delete();
        // The view cannot open the URI, so the selected-image panel stays hidden.
        pick(capture, new Intent().setData(Uri.fromFile(gone)));
        assertEquals(View.GONE, capture.findViewById(R.id.selectedView).getVisibility());

        capture.findViewById(R.id.btnChoosePhoto).performClick();
        pick(capture, new Intent().setData(gallery(capture, 300, 200)));
        ((TextView) capture.findViewById(R.id.txtComment)).setText("Half a bar");
        File image = new File(CaptureActivity.imagePath);
        // mkdirs must return true; had the path already existed, the failing case would not be set
        // up.
        assertTrue(image.mkdirs()); // the image file cannot be written
        capture.findViewById(R.id.btnSave).performClick();
        // The directory is removed straight after the click, so it does not stay behind; the toast
        // and screen state are checked afterwards.
        image.delete();
        assertEquals("Cannot save this image", ShadowToast.getTextOfLatestToast());
        // The screen stays open and keeps the typed note.
        assertEquals("false Half a bar", capture.isFinishing() + " " + TrackingTest.text(capture, R.id.txtComment));
    }

    @Test
    public void aPhotoIsSharedOnTwitterWhereItIsInstalledAndNotOnFacebookWhichIsNot() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra(CaptureActivity.MEAL_NAME, "dinner")).setup().get();
        capture.findViewById(R.id.camera).performClick();
        capture.findViewById(R.id.btnChoosePhoto).performClick();
        pick(capture, new Intent().setData(gallery(capture, 300, 200)));
        ((TextView) capture.findViewById(R.id.txtComment)).setText("Dinner out");
        capture.findViewById(R.id.btnShare).performClick();
        capture.findViewById(R.id.btnFacebook).performClick();
        // Nothing resolves a send intent yet, so each network button shows its own not-installed
        // alert.
        assertEquals("You don't seem to have facebook installed on this device", AppFlow.message());
        capture.findViewById(R.id.btnTwitter).performClick();
        assertEquals("You don't seem to have twitter installed on this device", AppFlow.message());

        twitterInstalled(capture);
        capture.findViewById(R.id.btnTwitter).performClick();
        Intent send = shadowOf(capture).getNextStartedActivity();
        // All four fields of the send intent are joined into one expected string.
        assertEquals(Intent.ACTION_SEND + " com.twitter.android image/* Dinner out", send.getAction() + " "
                + send.getPackage() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared image is written to the image directory as selectedImage and must not be
        // empty.
        assertEquals(FunctionUtils.getSavedImageDirectory(capture) + "selectedImage", shared.getPath());
        assertTrue(shared.length() > 0);

        // Built without intent extras, the result screen's share still sends a non-empty file to
        // the same package.
        TrackingResult result = Robolectric.buildActivity(TrackingResult.class).setup().get();
        result.findViewById(R.id.btnShare).performClick();
        result.findViewById(R.id.btnTwitter).performClick();
        send = shadowOf(result).getNextStartedActivity();
        assertEquals("com.twitter.android", send.getPackage());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    private static void twitterInstalled(Activity activity) {
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = twitter.activityInfo.name = "com.twitter.android";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), twitter);
    }

    /** The lunch's Note/Photo button; returns the capture screen it opens. */
    private static CaptureActivity capture(MyTrackingActivity tracking) {
        // Meal row 1 is lunch and its third child is the button, so this depends on the child
        // order of the row layout.
        TrackingTest.meal(tracking, 1).getChildAt(2).performClick();
        return AppFlow.next(tracking, CaptureActivity.class);
    }

    /** The camera or gallery answers the screen's last request. */
    private static void pick(CaptureActivity capture, Intent result) {
        // getNextStartedActivity pops the request being answered, so a later call sees the next
        // activity started.
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** A JPEG as the gallery's provider serves it. */
    private static Uri gallery(Activity activity, int width, int height) throws Exception {
        File file = File.createTempFile("meal", ".jpg");
        // ImageIO writes a real JPEG, so the screen decodes real bounds, for example 800x600.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        Uri uri = Uri.parse("content://gallery/images/" + file.getName());
        // The screen reads the image through the content resolver, which hands back this stream
        // for the URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        return uri;
    }
}
