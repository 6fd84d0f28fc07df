/*
 * Drives the collection menu activity under Robolectric and checks where each entry leads and how
 * the opened screens behave. Every test starts from a fresh Host setup and a fully set-up menu
 * activity. tap clicks an entry and reads the intent the shadow recorded, and open builds the
 * target activity from that intent. Work queued on the main looper is run with idleMainLooper
 * before dialogs or web views are read, and Host.waitUntil is used for results that appear only
 * later.
 */
package com.mivofen.lunarcalendar.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.mivofen.lunarcalendar.R;
import com.mivofen.lunarcalendar.controller.CollectionActivity;
import com.mivofen.lunarcalendar.host.Host;
import com.mivofen.lunarcalendar.view.JIndicator;
import com.mivofen.lunarcalendar.view.coverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * The collection menu and its screens, driven as a user taps through them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CollectionTest {
	/**
	 * Prefix shared by every page the collection screens load; each check appends a path and
	 * compares the result with the web view's last loaded URL.
	 */
	private static final String PAGES = "http://calendar-app.example/lunar/";

	private CollectionActivity menu;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// setup takes the activity through create, start and resume and makes it visible, so its
		// click handlers are wired before any test taps.
		menu = Robolectric.buildActivity(CollectionActivity.class).setup().get();
	}

	/** JIndicator keeps its dialog in a static: dismiss it while this test's looper still runs. */
	@After
	public void tearDown() {
		JIndicator.hideIndicator();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the menu entry and returns the intent it started. */
	private Intent tap(int id) {
		// performClick returns false when no click listener ran, so this also checks that the
		// entry is wired.
		assertTrue(menu.findViewById(id).performClick());
		// Null when no activity was started; each call takes the intent it returns off the
		// recorded list.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Opens the screen a menu entry starts. */
	private <T extends Activity> T open(int id, Class<T> type) {
		return Robolectric.buildActivity(type, tap(id)).setup().get();
	}

	private static String indicatorText() {
		// Pending main-looper work runs first, so the dialog read is the one the last action
		// showed.
		ShadowLooper.idleMainLooper();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString();
	}

	private static String url(Activity activity, int webViewId) {
		ShadowLooper.idleMainLooper();
		// The last loaded URL is null when nothing was loaded, which the gender check in the tu vi
		// test relies on.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		// Entries with more than one view id must open the same activity from each of them.
		Object[][] entries = { { R.id.cung_hoang_dao, CungHoangDaoActivity.class },
				{ R.id.imageViewHoangDao, CungHoangDaoActivity.class }, { R.id.btnHoangDao, CungHoangDaoActivity.class },
				{ R.id.du_bao_thoi_tiet, WeatherForecastActivity.class },
				{ R.id.imageViewDuBaoThoiTIet, WeatherForecastActivity.class },
				{ R.id.btnDuBaoThoiTiet, WeatherForecastActivity.class }, { R.id.tu_vi_tong_hop, TuViTongHopActivity.class },
				{ R.id.xem_sao_coi_han, XemSaoCoiHanActivity.class },
				{ R.id.van_khan_tong_hop, VanKhanTongHopActivity.class },
				{ R.id.xem_ngay_gio_tot, XemNgayGioTotActivity.class }, { R.id.gio_xuat_hanh, GioXuatHanhTotActivity.class },
				{ R.id.xem_tuoi_ket_hon, XemTuoiKetHonActivity.class },
				{ R.id.bi_quyet_sinh_con, BiQuyetSinhConActivity.class } };
		for (Object[] entry : entries) {
			assertEquals(((Class<?>) entry[1]).getName(), tap((Integer) entry[0]).getComponent().getClassName());
		}

		// The free-apps entry starts a view intent for a store page instead of an activity of this
		// app.
		Intent store = tap(R.id.ung_dung_mien_phi);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().startsWith("https://play.google.com/store/"));

		// A new view has no id, so it matches no entry: the menu shows the under-construction
		// message and starts nothing.
		menu.onCollectionClick(new View(menu));
		assertEquals(menu.getString(R.string.under_construction), indicatorText());
		// Null here means no further activity start was recorded after the store intent.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void zodiacLoadsTheSelectedSignAfterThePauseAndRefreshes() throws Exception {
		final CungHoangDaoActivity zodiac = open(R.id.cung_hoang_dao, CungHoangDaoActivity.class);
		final WebView page = (WebView) zodiac.findViewById(R.id.collection_zodiac_view);
		// Opening the screen loads the page of its first selection.
		assertTrue(Host.waitUntil(() -> (PAGES + "horoscopes/bachduong.html").equals(shadowOf(page).getLastLoadedUrl())));

		FancyCoverFlow flow = (FancyCoverFlow) zodiac.findViewById(R.id.fancyCoverFlow);
		// Position 7 of the cover flow is the selection whose page is awaited below; idling alone
		// doesn't load it.
		flow.setSelection(7);
		ShadowLooper.idleMainLooper();
		// Not before the pause has passed.
		assertEquals(PAGES + "horoscopes/bachduong.html", shadowOf(page).getLastLoadedUrl());
		// The page for the new selection arrives only once the pause has passed.
		assertTrue(Host.waitUntil(() -> (PAGES + "horoscopes/bocap.html").equals(shadowOf(page).getLastLoadedUrl())));

		// Refresh reloads the current page exactly once instead of loading another URL.
		zodiac.onMenuItemSelected(0, new ActionMenuItem(zodiac, 0, R.id.action_refresh, 0, 0, "refresh"));
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void tuViNeedsDateAndGenderThenLoadsTheYearPage() {
		TuViTongHopActivity tuVi = open(R.id.tu_vi_tong_hop, TuViTongHopActivity.class);
		// Refresh before any date has been picked shows the date-required message.
		tuVi.onMenuItemSelected(0, new ActionMenuItem(tuVi, 0, R.id.action_refresh, 0, 0, "refresh"));
		assertEquals(tuVi.getString(R.string.error_dob_is_required), indicatorText());

		// The date picker opens on 02/10/1986; OK takes it.
		tuVi.findViewById(R.id.collection_horoscope_date).performClick();
		ShadowLooper.idleMainLooper();
		// The picker is a support DialogFragment found by its tag; its dialog holds the OK button.
		Dialog picker = ((DialogFragment) tuVi.getSupportFragmentManager().findFragmentByTag("DatePickerDialog"))
				.getDialog();
		picker.findViewById(R.id.ok_button).performClick();
		// The field shows the picked date as two-digit day, two-digit month and four-digit year.
		assertEquals("02/10/1986", text(tuVi, R.id.collection_horoscope_date));
		assertEquals(tuVi.getString(R.string.error_gender_is_required), indicatorText());
		// No page loads while the gender is still missing.
		assertEquals(null, url(tuVi, R.id.collection_horoscope_view));

		tuVi.findViewById(R.id.collection_horoscope_radio_male).performClick();
		// Choosing the gender loads the page for that birth year and gender at once, without a
		// refresh.
		assertEquals(PAGES + "tuvitonghop/1986_nam.html", url(tuVi, R.id.collection_horoscope_view));
	}

	@Test
	public void saoHanShowsAgeSaoAndHanByGender() {
		XemSaoCoiHanActivity saoHan = open(R.id.xem_sao_coi_han, XemSaoCoiHanActivity.class);
		// A gender chosen before any date brings the date-required message, and the info panel
		// stays hidden.
		saoHan.findViewById(R.id.collection_misfortune_radio_female).performClick();
		assertEquals(saoHan.getString(R.string.error_dob_is_required), indicatorText());
		assertEquals(View.GONE, saoHan.findViewById(R.id.collection_misfortune_info).getVisibility());

		Calendar today = Calendar.getInstance();
		// Month goes in 1-based, hence the +1 on Calendar's 0-based month; the year is 40 back, so
		// the shown age is 40 on any day this runs.
		saoHan.onDateTimeSelected(R.id.collection_misfortune_date, today.get(Calendar.DATE),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR) - 40);
		assertEquals(View.VISIBLE, saoHan.findViewById(R.id.collection_misfortune_info).getVisibility());
		assertEquals("40", text(saoHan, R.id.collection_misfortune_age));
		// Age 40: a woman has Thái Âm and Tam Kheo, a man Thái Bạch and Thiên Tinh.
		assertEquals(saoHan.getString(R.string.female), text(saoHan, R.id.collection_misfortune_gender));
		assertSaoHan(saoHan, R.string.sao_thaiam, R.string.sao_thaiam_comment, R.string.han_tamkheo,
				R.string.han_tamkheo_comment);

		// Switching the gender after a date recomputes the panel at once.
		saoHan.findViewById(R.id.collection_misfortune_radio_male).performClick();
		assertEquals(saoHan.getString(R.string.male), text(saoHan, R.id.collection_misfortune_gender));
		assertSaoHan(saoHan, R.string.sao_thaibach, R.string.sao_thaibach_comment, R.string.han_thientinh,
				R.string.han_thientinh_comment);
	}

	/**
	 * Checks the panel's four texts against string resources: the name and comment of each of the
	 * two results.
	 */
	private static void assertSaoHan(Activity a, int sao, int saoComment, int han, int hanComment) {
		assertEquals(a.getString(sao), text(a, R.id.collection_misfortune_sign));
		assertEquals(a.getString(saoComment), text(a, R.id.collection_misfortune_sign_comment));
		assertEquals(a.getString(han), text(a, R.id.collection_misfortune_misfortune));
		assertEquals(a.getString(hanComment), text(a, R.id.collection_misfortune_misfortune_comment));
	}

	@Test
	public void saoHanWithoutGenderWarns() {
		XemSaoCoiHanActivity saoHan = open(R.id.xem_sao_coi_han, XemSaoCoiHanActivity.class);
		// A date with no gender gives the gender warning and keeps the panel hidden.
		saoHan.onDateTimeSelected(R.id.collection_misfortune_date, 2, 10, 1986);
		assertEquals(saoHan.getString(R.string.error_gender_is_required), indicatorText());
		assertEquals(View.GONE, saoHan.findViewById(R.id.collection_misfortune_info).getVisibility());
	}

	@Test
	public void vanKhanListsCategoriesAndOpensAPrayer() {
		VanKhanTongHopActivity vanKhan = open(R.id.van_khan_tong_hop, VanKhanTongHopActivity.class);
		ExpandableListView list = (ExpandableListView) vanKhan.findViewById(R.id.lvExp);
		String[] categories = vanKhan.getResources().getStringArray(R.array.van_khan);
		// One group per entry of the string array.
		assertEquals(categories.length, list.getExpandableListAdapter().getGroupCount());
		// Idling lets the list lay out its rows before its children are read.
		ShadowLooper.idleMainLooper();
		assertEquals(categories[0], ((TextView) list.getChildAt(0)).getText().toString());

		// Clicking group 0 expands it, so list position 1 becomes the group's first prayer.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		TextView prayer = (TextView) list.getChildAt(1);
		assertEquals("Văn khấn đêm giao thừa", prayer.getText().toString());
		// Clicking the prayer starts its detail screen, read back from the shadow below.
		list.performItemClick(prayer, 1, 0);

		Intent intent = shadowOf(vanKhan).getNextStartedActivity();
		assertEquals(VanKhanView.class.getName(), intent.getComponent().getClassName());
		VanKhanView view = Robolectric.buildActivity(VanKhanView.class, intent).setup().get();
		// The detail screen shows the same title as the row, and the prayer text below it.
		assertEquals("Văn khấn đêm giao thừa", text(view, R.id.header_vankhan_textView));
		assertTrue(text(view, R.id.content_vankhan_textView).startsWith("Nam mô A Di Đà Phật!"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theFourOtherPagesOpenAndRefresh() {
		Object[][] pages = { { R.id.bi_quyet_sinh_con, BiQuyetSinhConActivity.class, "bi-quyet-sinh-con" },
				{ R.id.xem_ngay_gio_tot, XemNgayGioTotActivity.class, "xem-ngay-gio-tot" },
				{ R.id.gio_xuat_hanh, GioXuatHanhTotActivity.class, "gio-xuat-hanh" },
				{ R.id.xem_tuoi_ket_hon, XemTuoiKetHonActivity.class, "xem-tuoi-ket-hon" } };
		for (Object[] page : pages) {
			// Every class is used as BiQuyetSinhConActivity, so each entry must be that class or a
			// subclass of it, or the assignment fails with a cast error.
			BiQuyetSinhConActivity activity = open((Integer) page[0], (Class<? extends BiQuyetSinhConActivity>) page[1]);
			// Each screen loads its own page under the prefix as soon as it is created.
			assertEquals(PAGES + page[2] + ".html", url(activity, R.id.detail_day_webview));
			activity.onMenuItemSelected(0, new ActionMenuItem(activity, 0, R.id.action_refresh, 0, 0, "refresh"));
			// Each activity has its own web view, so one reload is expected for every screen.
			assertEquals(1, shadowOf((WebView) activity.findViewById(R.id.detail_day_webview)).getReloadInvocations());
		}
	}
}
