/*
 * Covers making an invitation card for the seeded user 1001, who has none yet. setUp logs in
 * through the home tab's card button, reopens the create screen and waits for its music spinner.
 * Tests add photos through the gallery picker, fill the fields and create the card. They then read
 * back what the stub server stored in invitations.cards and invitations.uploads. Once a card
 * exists, the same home button opens the show screen instead of the create screen.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import apphost.AppHost;

/** 喜帖 on the home tab, for the seeded user, who has no card yet. */
@RunWith(RobolectricTestRunner.class)
public class YiXiTieCreateActivityTest {
	private AppHost host;
	private MainActivity main;
	private YiXiTieCreateActivity create;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
		// Nobody is logged in yet, so the first tap leads to login. Only the tap after login
		// reaches the create screen.
		host.open(main.findViewById(R.id.image_choose_xitie), LoginActivity.class);
		Steps.logIn(host, "13800138000", "123456");
		create = host.open(main.findViewById(R.id.image_choose_xitie), YiXiTieCreateActivity.class);
		Spinner music = (Spinner) create.findViewById(R.id.sp_music);
		// Three entries mean the music list has arrived, which tells the test the screen has
		// finished loading before any tap.
		assertTrue(host.runUntil(() -> music.getCount() == 3, 10000, false));
	}

	private static File photo(String name) throws Exception {
		// Every photo starts from the same placeholder and has its own name appended. Two photos
		// with different names never share bytes, so an upload can be matched to its file.
		File file = File.createTempFile(name, ".jpg");
		Files.copy(new File("stubs/placeholder.png").toPath(), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.write(file.toPath(), name.getBytes(), java.nio.file.StandardOpenOption.APPEND);
		return file;
	}

	/** Taps a photo slot, picks the image in the gallery and waits for the upload's toast. */
	private void addPhoto(int slot, File image) throws Exception {
		create.findViewById(slot).performClick();
		// The count is taken before picking, so the wait below ends only on a toast from this
		// upload, not on one left over from an earlier step.
		int toasts = ShadowToast.shownToastCount();
		host.pickImage(create, image);
		assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000, false));
		assertEquals("上传成功", AppHost.latestToast());
	}

	private void fill(int id, String text) {
		AppHost.type(create, id, text);
	}

	/** Fills the wedding card's fields, the date through its picker. */
	private void fillWeddingCard() throws Exception {
		fill(R.id.et_man, "张伟");
		fill(R.id.et_woman, "王芳");
		fill(R.id.et_say, "诚邀您参加我们的婚礼");
		create.findViewById(R.id.img_data).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May and the field shows 2027-5-20.
		date.updateDate(2027, 4, 20);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The date text is set only after the picker's callback has run.
		assertTrue(host.runUntil(() -> ((TextView) create.findViewById(R.id.et_data)).length() > 0,
				10000, false));
		fill(R.id.et_adress, "上海市黄浦区南京东路100号");
		fill(R.id.et_hotel, "和平饭店");
		fill(R.id.et_tel, "13800138000");
	}

	@Test
	public void aWeddingCardIsMadeWithItsPhotosAndShownWithItsMusicAndTheButtonOpensItAgain()
			throws Exception {
		File first = photo("first");
		addPhoto(R.id.img_add1, first);
		addPhoto(R.id.img_add2, photo("second"));
		create.findViewById(R.id.img_add2).performClick(); // a slot with a photo asks to delete it
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> false, 300, false); // a dialog's button is handled on the main looper

		fillWeddingCard();
		YiXiTieShowActivity show = host.open(create.findViewById(R.id.img_create), YiXiTieShowActivity.class);

		assertEquals("张伟 & 王芳", ((TextView) show.findViewById(R.id.xitie_show_names)).getText().toString());
		assertEquals("2027-5-20", ((TextView) show.findViewById(R.id.xitie_show_date)).getText().toString());
		// Only one photo is left because the second was deleted. The stored imageId and the
		// uploaded bytes must come from the first file.
		assertEquals(1, ((ViewGroup) show.findViewById(R.id.xitie_show_photos)).getChildCount());
		String song = "http://wap.shop.example/upload/music/1.mp3";
		assertTrue(host.played.contains(DataSource.toDataSource(song)));
		JSONObject card = host.server.invitations.cards.get("1001");
		assertEquals("upload/xitie/1.jpg", card.getString("imageId"));
		assertArrayEquals(Files.readAllBytes(first.toPath()), host.server.invitations.uploads.get("upload/xitie/1.jpg"));

		show.finish();
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));
		// User 1001 now has a card, so the home button opens the show screen directly.
		show = host.open(main.findViewById(R.id.image_choose_xitie), YiXiTieShowActivity.class);
		assertEquals("和平饭店", ((TextView) show.findViewById(R.id.xitie_show_hotel)).getText().toString());
		assertEquals(1, ((ViewGroup) show.findViewById(R.id.xitie_show_photos)).getChildCount());
	}

	@Test
	public void aCardMadeAgainAfterAFailureSendsItsPhotoOnceAndNeedsNoMusicList() throws Exception {
		create.finish();
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));
		// The empty array replaces the music list before the create screen is reopened.
		host.server.data.put("musics", new JSONArray()); // the shop has no music to offer
		create = host.open(main.findViewById(R.id.image_choose_xitie), YiXiTieCreateActivity.class);
		addPhoto(R.id.img_add1, photo("only"));
		fillWeddingCard();
		host.server.stop();
		// With the server down, creating the card fails after the photo was already uploaded. The
		// retry must reuse that upload, which is why imageId is still upload/xitie/1.jpg.
		assertEquals("网络连接失败！", host.tapForToast(create, R.id.img_create));
		// The server restarts on the port held in the http.proxyPort system property.
		host.server.start(Integer.getInteger("http.proxyPort"));
		host.open(create.findViewById(R.id.img_create), YiXiTieShowActivity.class);
		JSONObject card = host.server.invitations.cards.get("1001");
		assertEquals("upload/xitie/1.jpg", card.getString("imageId"));
		// With no music to offer, the card is stored with an empty musicId.
		assertEquals("", card.getString("musicId"));
	}

	@Test
	public void eachFieldIsCheckedBeforeTheCardIsMade() throws Exception {
		String[] toasts = { "请填写新郎姓名！", "请填写新娘姓名！", "请填写想要表达的内容！", "请选择日期！",
				"请填写地址信息！", "请填写酒店名字！", "请填写接待电话" };
		int[] fields = { R.id.et_man, R.id.et_woman, R.id.et_say, R.id.et_data, R.id.et_adress,
				R.id.et_hotel, R.id.et_tel };
		// Each tap should report the first empty field, in the order shared by the two arrays.
		// Filling field i moves the check on to field i+1. The same filler text goes into every
		// field, the date included.
		for (int i = 0; i < fields.length; i++) {
			assertEquals(toasts[i], host.tapForToast(create, R.id.img_create));
			fill(fields[i], "2027-5-20");
		}
		// The second tab switches the card type, which adds a required field even though every
		// wedding field is filled.
		create.findViewById(R.id.img_tab2).performClick(); // the baby's card asks for the baby's name
		assertEquals("请填写宝宝姓名！", host.tapForToast(create, R.id.img_create));
	}

	@Test
	public void theUploadKeepsWhatWasSentAndAnswersItsPath() throws Exception {
		File sent = photo("sent");
		// Calls the static upload directly, with no screen involved. The answer is JSON holding
		// filePath.
		JSONObject answer = new JSONObject(YiXiTieCreateActivity.post(
				"http://upload.example/wap2/index.php/common/upload", sent));
		String path = answer.getString("filePath");
		assertTrue(path.startsWith("upload/xitie/"));
		// Reading that path back from the image host must return exactly the bytes that were sent.
		try (InputStream in = new URL("http://img.example/" + path).openStream()) {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			in.transferTo(got);
			assertArrayEquals(Files.readAllBytes(sent.toPath()), got.toByteArray());
		}
	}
}
