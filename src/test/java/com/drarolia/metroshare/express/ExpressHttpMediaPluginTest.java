/*
 * Robolectric tests of two Cordova plugins on the my.html web page, which is reached from the main
 * screen's first tab. setUp opens that page through ExpressPlugin.changePage and keeps its
 * activity and web view in fields for the tests. Plugin results are strings that begin with S on
 * success or F on failure. The HTTP test chains its calls: the uploaded file's URL is downloaded
 * again and compared byte for byte. The media test plays the camera app by writing a photo to the
 * requested content URI, then confirms the crop dialog.
 */
package com.drarolia.metroshare.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.drarolia.metro.best.R;
import com.drarolia.metro.best.activity.MainActivity;
import com.drarolia.metroshare.AppHarness;
import com.drarolia.metroshare.express.core.ExpressActivity;
import com.drarolia.metroshare.express.core.ExpressFragment;
import com.drarolia.metroshare.express.dialog.ImageCropperDialog;
import com.drarolia.metroshare.express.global.FileManager;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ExpressHttpPlugin (the page's HTTP) and ExpressMediaPlugin (photo, crop, upload) on a web screen the app opens. */
@RunWith(RobolectricTestRunner.class)
public class ExpressHttpMediaPluginTest {

	private Activity page;
	private CordovaWebView view;

	@Before
	public void setUp() throws Exception {
		AppHarness.server();
		// each test has its own data folder: the app's file folders are looked up again, as in a new process
		ReflectionHelpers.setStaticField(FileManager.class, "fileStorageManager", null);
		Activity main = AppHarness.startToMain(MainActivity.class);
		// tabFragments and appView are read by reflection; the first tab's web view is the one
		// that can call changePage.
		List<ExpressFragment> tabs = ReflectionHelpers.getField(main, "tabFragments");
		CordovaWebView home = ReflectionHelpers.getField(tabs.get(0), "appView");
		PageJs.exec(home, "ExpressPlugin", "changePage", "[\"my.html\",{},{\"title\":\"我的资料\"}]", 20000);
		page = AppHarness.followNext();
		assertTrue(page instanceof ExpressActivity);
		view = AppHarness.webView(page);
	}

	private String http(String action, String args) {
		// exec blocks until the plugin answers or 20000 ms pass, and returns the result string.
		return PageJs.exec(view, "ExpressHttpPlugin", action, args, 20000);
	}

	@Test
	public void httpRequestUploadAndDownloadGoToTheServer() throws Exception {
		String lines = http("httpRequest", "[\"http://api.example/metro/lines\",\"cityCode=3100\",\"GET\"]");
		assertTrue(lines, lines.startsWith("S") && lines.contains("\"ln\":\"1号线\""));
		String station = http("httpRequest", "[\"http://api.example/map/regeo\",\"location=121.4751%2C31.2321&isReturnSid=true\",\"POST\"]");
		assertTrue(station, station.contains("\"sid\":\"S102\""));
		String missing = http("httpRequest", "[\"http://api.example/no/such\",\"\",\"GET\"]");
		// An unknown path still returns a result, but marked F and carrying the HTTP status 404.
		assertTrue(missing, missing.startsWith("F") && missing.contains("\"code\":404"));

		File file = new File(page.getCacheDir(), "note.txt");
		Files.write(file.toPath(), "hello metro".getBytes("UTF-8"));
		String up = http("upload", "[\"http://api.example/api/uploadimage\",{\"folder\":\"notes\"},\"avatar\",\"" + file.getPath() + "\"]");
		// "hello metro" is 11 bytes in UTF-8, so the size reported by the server shows the whole
		// file arrived.
		assertTrue(up, up.startsWith("S") && up.contains("\"size\":11"));
		// The added 7 skips the seven characters "url":" and the added 4 keeps ".png" but drops
		// the closing quote. replace then turns JSON's escaped \/ back into /.
		String url = up.substring(up.indexOf("\"url\":\"") + 7, up.indexOf(".png\"") + 4).replace("\\/", "/");

		String down = http("download", "[\"" + url + "\",{},\"GET\",\"copy.png\"]");
		assertTrue(down, down.startsWith("S") && down.endsWith("copy.png"));
		// The download result ends with the saved file's path, so everything from the first '/' is
		// that path.
		assertEquals("hello metro", new String(Files.readAllBytes(new File(down.substring(down.indexOf('/'))).toPath()), "UTF-8"));
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedAndUploaded() throws Exception {
		// not signed in: the page is told so
		assertTrue(PageJs.exec(view, "ExpressMediaPlugin", "imagePicker", "[\"1\",{}]", 20000).contains("9999"));

		// Setting userID in the page's local storage lets the next imagePicker call go ahead.
		PageJs.exec(view, "ExpressPlugin", "storage", "[\"local\",\"set\",\"userID\",\"U10001\"]", 20000);
		String pick = PageJs.call(view, "ExpressMediaPlugin", "imagePicker", "[\"1\",{\"folder\":\"face\",\"editable\":true,\"size\":100}]");
		AppHarness.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null, 20000);
		ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// the camera app writes its photo where it was asked to, a content URI of the app's file provider (a file URI throws on Android 7+)
		android.net.Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", photo.getScheme());
		try (OutputStream out = page.getContentResolver().openOutputStream(photo)) {
			// A 300×200 PNG is written; PNG is lossless, so the quality argument of 100 has no
			// effect.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result intent is empty because the plugin reads the photo from the EXTRA_OUTPUT URI
		// it supplied, not from the returned data.
		shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertTrue(AppHarness.waitFor(() -> AppHarness.shownDialog() instanceof ImageCropperDialog, 20000));
		Dialog cropper = AppHarness.shownDialog();
		cropper.findViewById(R.id.image_cropper_ok_btn).performClick();

		String result = PageJs.await(view, pick, 30000);
		// The "face" folder given to imagePicker shows up in the uploaded image's URL path.
		assertTrue(result, result.startsWith("S") && result.contains("img.example/upload/face/"));
	}
}
