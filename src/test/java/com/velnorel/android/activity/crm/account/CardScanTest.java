package com.velnorel.android.activity.crm.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.velnorel.android.testing.Views.all;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.velnorel.android.R;
import com.velnorel.android.model.SerializableMap;
import com.velnorel.android.testing.CrmServerRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A business card photographed: the recognized fields fill a new account with its contact. */
@RunWith(RobolectricTestRunner.class)
public class CardScanTest {

	@Rule
	public CrmServerRule server = new CrmServerRule();

	/** The card as the stand-in recognition reads it: its text as 8x8 cells, a dark cell a 1 bit. */
	private static void printCard(String text, File file) throws Exception {
		byte[] bytes = (text + "\0").getBytes(StandardCharsets.UTF_8);
		BufferedImage card = new BufferedImage(1024, 600, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 1024; x++) {
			for (int y = 0; y < 600; y++) {
				card.setRGB(x, y, 0xffffff);
			}
		}
		for (int bit = 0; bit < bytes.length * 8; bit++) {
			if (((bytes[bit / 8] >> (7 - bit % 8)) & 1) == 1) {
				int x0 = (bit % 128) * 8;
				int y0 = (bit / 128) * 8;
				for (int x = x0; x < x0 + 8; x++) {
					for (int y = y0; y < y0 + 8; y++) {
						card.setRGB(x, y, 0);
					}
				}
			}
		}
		file.getParentFile().mkdirs();
		ImageIO.write(card, "png", file);
	}

	@Test
	public void aScannedCardFillsANewContact() throws Exception {
		server.login();
		CamcardScanningByBaiduActivity scan = Robolectric.buildActivity(CamcardScanningByBaiduActivity.class).setup().get();
		scan.findViewById(R.id.camcard_scanning_activity_take_business_card).performClick();
		Intent capture = shadowOf(scan).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WisPhoto/"
				+ output.getLastPathSegment());
		printCard("Chen Jing\nPurchasing Manager\nGreat Wall Building Materials Co., Ltd.\nMobile: 138 2222 4444\n"
				+ "Tel: 0755-2222333\nFax: 0755-2222334\nchen@greatwall.example\nwww.greatwall.example\n"
				+ "Address: 8 Nanshan Road, Shenzhen", photo);
		shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);

		server.await(() -> shadowOf(scan).peekNextStartedActivity() != null);
		Intent create = shadowOf(scan).getNextStartedActivity();
		assertEquals(AccountContactCompositeCreateActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("Great Wall Building Materials Co., Ltd.", create.getStringExtra("accountName"));
		@SuppressWarnings("unchecked")
		Map<String, Object> card = ((SerializableMap) create.getSerializableExtra("initData")).getMap();
		assertEquals("Chen Jing", card.get("contactName"));
		assertEquals("Purchasing Manager", card.get("jobTitle"));
		assertEquals("13822224444", card.get("mobilePhone"));
		assertEquals("07552222333", card.get("phone"));
		assertEquals("07552222334", card.get("fax"));
		assertEquals("chen@greatwall.example", card.get("email"));
		assertEquals("www.greatwall.example", card.get("websiteURL"));
		assertEquals("8 Nanshan Road, Shenzhen", card.get("address"));
	}

	@Test
	public void aCardPhotoRecognizedAsVCardOpensTheNewContactFormFilled() throws Exception {
		server.login();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
		printCard("王芳\n销售总监\n远航贸易有限公司\n手机 139 1111 2222\n电话 021-5555666\n电话 021-5555667\n"
				+ "传真 021-5555668\nwang@yuanhang.example\nwww.yuanhang.example\n地址：上海市浦东新区世纪大道1号", photo);
		VCardInfoActivity scanned = Robolectric.buildActivity(VCardInfoActivity.class,
				new Intent().putExtra("path", photo.getPath())).setup().get();

		server.await(() -> shadowOf(scanned).peekNextStartedActivity() != null);
		Intent form = shadowOf(scanned).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("NEWPAGE", form.getStringExtra("pageStatus"));
		JSONObject contact = new JSONObject(form.getStringExtra("contactData"));
		assertEquals("王芳", contact.getString("contactName"));
		assertEquals("销售总监", contact.getString("jobTitle"));
		assertEquals("13911112222", contact.getString("mobilePhone"));
		assertEquals("0215555666", contact.getString("phone"));
		assertEquals("wang@yuanhang.example", contact.getString("email"));
		JSONObject account = new JSONObject(form.getStringExtra("accountData"));
		assertEquals("远航贸易有限公司", account.getString("accountName"));
		assertEquals("0215555667", account.getString("phone"));
		assertEquals("0215555668", account.getString("fax"));
		assertEquals("www.yuanhang.example", account.getString("websiteURL"));
		assertEquals("上海市浦东新区世纪大道1号", account.getString("address"));

		// the new contact form opens filled with the card's contact
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, form).setup().get();
		server.await(() -> detail.findViewById(R.id.customizable_layout_header_saveBtn) != null);
		List<EditText> fields = all(detail.getWindow().getDecorView(), EditText.class);
		assertEquals("王芳", fields.get(0).getText().toString());
		assertEquals("销售总监", fields.get(1).getText().toString());
	}

	@Test
	public void aCardPhotographedWhileTheScanScreenWasMadeAnewFillsANewContact() throws Exception {
		server.login();
		ActivityController<CamcardScanningByBaiduActivity> screen = Robolectric.buildActivity(CamcardScanningByBaiduActivity.class)
				.setup();
		screen.get().findViewById(R.id.camcard_scanning_activity_take_business_card).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WisPhoto/"
				+ output.getLastPathSegment());
		printCard("Chen Jing\nPurchasing Manager\nGreat Wall Building Materials Co., Ltd.\nMobile: 138 2222 4444", photo);
		// the system ends the screen while the camera is in front and makes it anew for the camera's result
		CamcardScanningByBaiduActivity scan = screen.recreate().get();
		scan.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);

		server.await(() -> shadowOf(scan).peekNextStartedActivity() != null);
		Intent create = shadowOf(scan).getNextStartedActivity();
		assertEquals(AccountContactCompositeCreateActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("Great Wall Building Materials Co., Ltd.", create.getStringExtra("accountName"));
		@SuppressWarnings("unchecked")
		Map<String, Object> card = ((SerializableMap) create.getSerializableExtra("initData")).getMap();
		assertEquals("Chen Jing", card.get("contactName"));
	}
}
