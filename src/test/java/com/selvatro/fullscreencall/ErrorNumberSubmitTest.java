/*
 * Tests how numbers with wrong locations are reported. ChooseActivity lists numbers from contacts,
 * the call log and messages. The chosen numbers go to UpdateErrorService, which submits each one
 * with the province, city, carrier and card type looked up in a small gzipped location database
 * served by ContentServer. Submissions are read back from the server and URL-decoded. Further
 * tests cover skipping short numbers, queueing a second start during a run, and resuming at a
 * saved index after the network drops. UpdateErrorService.running and resumeIndex are static
 * fields the tests read or set directly.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.selvatro.fullscreencall.model.ErrorItem;
import com.selvatro.fullscreencall.model.UpdateErrorInfo;
import com.selvatro.fullscreencall.util.PhoneNumberUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.host.DeviceRunner;
import stub.server.ContentServer;

@RunWith(DeviceRunner.class)
public class ErrorNumberSubmitTest {
	private ContentServer server;
	private ServiceController<UpdateErrorService> service;

	@Before
	public void setUp() throws Exception {
		Device.install();
		// The base folder of the location lookup must exist before the service runs.
		new File(PhoneNumberUtil.basePath).mkdirs();
		File folder = AppHost.serverFolder();
		// Each record is a seven-digit prefix, the carrier, the province and an optional city,
		// separated by \r\n. 1860010 has no city, and the expected submission repeats the province
		// as its city.
		AppHost.database(folder, "20130601", "1380010 移动 北京\r\n1380013 移动 广东 深圳\r\n1860010 联通 北京\r\n");
		server = ContentServer.start(folder);
	}

	@After
	public void tearDown() {
		// The field is null when the test already destroyed its service itself.
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	@Test
	public void twoChosenNumbersReachTheServerWithTheirLocations() throws Exception {
		// The contacts hold one spaced mobile number and one short service number; the call log
		// and the messages each add one more number.
		FakeProviders.install(
				new Object[][] { { "display_name", "data1" }, { "张三", "138 0013 1234" }, { "客服", "10086" } },
				new Object[][] { { "name", "number", "date", "type" }, { null, "18600101234", 1370000000000L, 1 } },
				new Object[][] { { "_id", "address", "date", "count", "snippet", "read", "type", "att", "cs" },
						{ 1, "13800101234", 0L, 1, "你好", 1, 3, 0, 0 } });
		ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
		// Each source sets its own loaded flag when it finishes, so all three flags must be waited
		// for.
		AppHost.waitFor(() -> activity.loaded1 && activity.loaded2 && activity.loaded3);
		// One row per page, although the contacts table has two rows: the short service number is
		// not listed.
		assertEquals("[1, 1, 1]", "[" + activity.adapter1.getCount() + ", " + activity.adapter2.getCount() + ", "
				+ activity.adapter3.getCount() + "]");
		assertEquals(View.GONE, activity.progressThree.getVisibility());

		// Only the first row of the first two pages is chosen. The message number stays out, so
		// two submissions follow.
		click(activity.progressOne);
		click(activity.progressTwo);
		activity.findViewById(R.id.submit_button).performClick();
		assertTrue(activity.isFinishing());
		// Submitting finishes the activity and leaves a service start intent, which run() replays
		// through Robolectric.
		run(shadowOf(activity).getNextStartedService());

		// 13800131234 resolves through the 1380013 record and 18600101234 through 1860010, each
		// carrying its carrier and card type.
		assertEquals("[number=13800131234&province=广东&city=深圳&vender=移动&type=移动卡, "
				+ "number=18600101234&province=北京&city=北京&vender=联通&type=联通卡]", submitted().toString());
	}

	@Test
	public void aNumberShorterThanSevenDigitsIsSkipped() throws Exception {
		// 138001 has only six digits, fewer than a prefix, so only the dashed number is sent. Its
		// dashes are dropped, as the number=13800131234 prefix shows.
		run(start("138001", "138-0013-1234"));
		assertEquals(1, submitted().size());
		assertTrue(submitted().get(0).startsWith("number=13800131234&"));
	}

	@Test
	public void aSecondStartWhileRunningOnlyQueues() throws Exception {
		// The first start begins a run of two numbers. A second start, with start id 2, arrives
		// while that run is still going, and it must only queue its number and show the queue
		// toast.
		service = Robolectric.buildService(UpdateErrorService.class, start("13800131234", "13800101234")).create()
				.startCommand(0, 1);
		service.withIntent(start("18600101234")).startCommand(0, 2);
		assertEquals("已成功添加到提交队列中", ShadowToast.getTextOfLatestToast());
		waitForTheRun();
		// The queued number is sent after the first two, as submission three.
		assertEquals(3, submitted().size());
		assertTrue(submitted().get(2).startsWith("number=18600101234&"));
		service.destroy();
		service = null;
		// After destroy, no ConnectivityReceiver may remain registered.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.getBroadcastReceiver() instanceof ConnectivityReceiver);
		}
	}

	@Test
	public void continue1ActivityResumesAtTheSavedIndex() throws Exception {
		// With mobile data disconnected, the run stops with the connect-network toast.
		network(NetworkInfo.State.DISCONNECTED);
		run(start("13800101234", "13800131234", "18600101234"));
		assertEquals("请连接网络,再重试", ShadowToast.getTextOfLatestToast());
		// a run stopped by the lost network while on the third number
		UpdateErrorService.resumeIndex = 2;
		network(NetworkInfo.State.CONNECTED);
		Continue1Activity activity = Robolectric.buildActivity(Continue1Activity.class).setup().get();
		// The controller kept from the failed run is reused, so Continue1Activity's start command
		// reaches the same service.
		service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
		waitForTheRun();
		// With resumeIndex 2, the expected submissions are the second and third numbers,
		// 13800131234 and then 18600101234; the first is not sent.
		assertEquals(2, submitted().size());
		assertTrue(submitted().get(0).startsWith("number=13800131234&"));
	}

	private static void click(View pageChild) {
		// Finds the page's ListView through the parent of the given view, then clicks row 0 using
		// a freshly built row view.
		ListView list = (ListView) ((View) pageChild.getParent()).findViewById(R.id.list_view);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/**
	 * Each number is wrapped in an ErrorItem, and the list travels in an UpdateErrorInfo under the
	 * "UpdateErrorInfo" extra key.
	 */
	private static Intent start(String... numbers) {
		List items = new ArrayList();
		for (String number : numbers) {
			ErrorItem item = new ErrorItem();
			item.setNumber(number);
			items.add(item);
		}
		UpdateErrorInfo info = new UpdateErrorInfo();
		info.setItems(items);
		return new Intent(RuntimeEnvironment.getApplication(), UpdateErrorService.class).putExtra("UpdateErrorInfo", info);
	}

	/** Starts the service as Android does and waits for its run to end. */
	private void run(Intent intent) throws InterruptedException {
		service = Robolectric.buildService(UpdateErrorService.class, intent).create().startCommand(0, 1);
		waitForTheRun();
	}

	private static void waitForTheRun() throws InterruptedException {
		AppHost.waitFor(() -> !UpdateErrorService.running);
	}

	private List<String> submitted() throws Exception {
		List<String> list = new ArrayList<String>();
		for (String query : server.submissions()) {
			// Decoding the UTF-8 percent escapes makes the non-ASCII fields comparable as plain
			// text.
			list.add(URLDecoder.decode(query, "UTF-8"));
		}
		return list;
	}

	private static void network(NetworkInfo.State state) {
		// Only the mobile network entry is replaced. The detailed state follows the given state,
		// so both fields agree.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, state);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
	}
}
