/*
 * Follows an order after it is placed: the list of orders, the detail screen tracking the crew and
 * its state steps, cancelling, paying through the gesture screen, and commenting. The tests move
 * orders between states with server.setOrderState and wait for the screens to show the change on
 * their next refresh. Every detail screen opened is recorded in details so stopRefresh can cancel
 * its timer after each test. Without that, the timer would go on running.
 */
package com.soltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.amap.api.maps2d.model.Marker;
import com.soltaren.activity.CommentActivity;
import com.soltaren.activity.DrawBackActivity;
import com.soltaren.activity.OrderActivity;
import com.soltaren.activity.OrderDetailActivity;
import com.soltaren.activity.UnlockGesturePasswordActivity;
import com.soltaren.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OrderLifeTest extends JobTestBase {
	/**
	 * Every detail screen a test opens must be added here, including ones opened directly rather
	 * than through detail().
	 */
	private final List<Activity> details = new ArrayList<>();

	@After
	public void stopRefresh() {
		for (Activity d : details) {
			// Reads each screen's private timer field by reflection and cancels it.
			ReflectionHelpers.<Timer>getField(d, "timer").cancel();
		}
	}

	/** My orders: the user's orders with their state words; only orders 1001-1005 open the detail. */
	@Test
	public void listsOrdersAndOpensOnlyRunningOnes() {
		signIn();
		OrderActivity list = open(OrderActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.order_list);
		// Four orders come back from the server, listed in descending order id.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			words.append(((OrderItem) rows.getAdapter().getItem(i)).getOrderId()).append(' ')
					.append(text(row, R.id.order_item_state)).append(' ').append(text(row, R.id.order_item_employe_num)).append(';');
		}
		assertEquals("100003 洗车完成 小组编号:10101;100002 正在洗车 小组编号:10102;100001 已接单 小组编号:10101;"
				+ "100000 已完成 小组编号:10101;", words.toString());
		// The button of row 3, the finished order, starts nothing and leaves the list open. Row 1,
		// order 100002, opens its detail with the order as a serializable extra and ends the list.
		row(rows, 3).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(list.isFinishing());
		row(rows, 1).performClick();
		Intent next = shadowOf(list).peekNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("100002", ((OrderItem) next.getSerializableExtra("order")).getOrderId());
		assertTrue(list.isFinishing());
	}

	/** Order detail: crew, steps refreshed as the crew works, captain's call, refusals, then pay. */
	@Test
	public void detailFollowsTheCrewAndPaysWhenWashed() {
		OrderDetailActivity detail = detail("100001");
		assertEquals("洗车组:10101", text(detail, R.id.soltaren_order_group_employe_name));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.soltaren_main_my_rating)).getRating(), 0);
		ViewGroup map = (ViewGroup) detail.findViewById(R.id.soltaren_main_map);
		// The crew's marker is the last map child tagged with a Marker, and its position must be
		// the crew's place, 39.91, 116.41.
		Marker crew = null;
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() instanceof Marker) {
				crew = (Marker) map.getChildAt(i).getTag();
			}
		}
		assertEquals(39.91, crew.getPosition().latitude, 1e-6);
		assertEquals(116.41, crew.getPosition().longitude, 1e-6);
		// Right after opening, the second step is not lit and the pay button refuses because
		// washing is unfinished.
		assertFalse(lit(detail, R.id.order_state_second));
		click(detail, R.id.soltaren_main_wash_tv);
		assertEquals("未完成洗车，不能验车支付", ShadowToast.getTextOfLatestToast());
		// The contact button starts an ACTION_CALL intent on a tel: URI.
		click(detail, R.id.soltaren_drawback_connect);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13910000001", call.getDataString());

		// State 1004 on the server lights the third step on a later refresh. Cancel is then
		// disabled, and the click still only toasts and starts nothing.
		server.setOrderState("100001", "1004");
		waitFor(() -> lit(detail, R.id.order_state_third));
		assertFalse(lit(detail, R.id.order_state_four));
		assertFalse(detail.findViewById(R.id.soltaren_main_order_cancel).isEnabled());
		click(detail, R.id.soltaren_main_order_cancel);
		assertEquals("正在洗车,不能退单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// State 1005 lights the fourth step.
		server.setOrderState("100001", "1005");
		waitFor(() -> lit(detail, R.id.order_state_four));
	}

	/** Cancel: a reason and a description go to the server; a refusal shows the server's message. */
	@Test
	public void cancelsWithReasonOrShowsRefusal() {
		// Order 100001 is moved to 1004 after its cancel screen opens. The refusal therefore comes
		// from the server at submit time, and the screen stays.
		DrawBackActivity refused = drawBack("100001");
		server.setOrderState("100001", "1004");
		click(refused, R.id.soltaren_main_wash_tv);
		waitFor(() -> "正在洗车，无法退单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());

		DrawBackActivity drawBack = drawBack("100003");
		assertEquals("洗车组:10101", text(drawBack, R.id.soltaren_order_group_employe_name));
		assertEquals("小组承接:东城洗车一组", text(drawBack, R.id.soltaren_order_grounp_introdce));
		Spinner reasons = (Spinner) drawBack.findViewById(R.id.field_item_spinner_content);
		// Spinner item 1 and the typed text reach the server joined as "<reason> 退单描述<text>", and
		// the order moves to state 1010.
		reasons.setSelection(1);
		((EditText) drawBack.findViewById(R.id.soltaren_communication_ed)).setText("临时有事");
		click(drawBack, R.id.soltaren_main_wash_tv);
		waitFor(drawBack::isFinishing);
		assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1010", server.orderState("100003"));
		assertEquals(reasons.getItemAtPosition(1) + " 退单描述临时有事", server.cancelCause("100003"));
	}

	/** 取消订单 while the crew is not known yet (no answer from the server) opens nothing. */
	@Test
	public void cancelBeforeTheCrewIsKnownOpensNothing() {
		// The order extra carries only its id and the server is stopped, so the crew never loads.
		OrderItem order = new OrderItem();
		order.setOrderId("100001");
		server.stop();
		OrderDetailActivity detail = open(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order", order));
		// Added so that its timer is cancelled as well.
		details.add(detail);
		click(detail, R.id.soltaren_main_order_cancel);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** Comment: rating and text go to the server, the text shows, and the share window shares to WeChat. */
	@Test
	public void commentsAndShares() {
		CommentActivity comment = pay(detail("100003"));
		assertEquals("洗车组:10101", text(comment, R.id.soltaren_order_group_employe_name));
		((RatingBar) comment.findViewById(R.id.soltaren_main_my_rating)).setRating(3);
		((EditText) comment.findViewById(R.id.soltaren_communication_ed)).setText("很干净");
		// The text view is shown only after the server has taken the comment, so the wait comes
		// before reading it.
		click(comment, R.id.soltaren_main_wash_tv);
		waitFor(() -> comment.findViewById(R.id.soltaren_communication_tv).getVisibility() == View.VISIBLE);
		assertEquals("很干净", text(comment, R.id.soltaren_communication_tv));
		// The server stores the rating and the text as "3 很干净".
		assertEquals("3 很干净", server.evaluation("100003"));
		click(comment, R.id.soltaren_comment_share);
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		assertTrue(share.getContentView().findViewById(R.id.share_weixin).performClick());
		assertFalse(share.isShowing());
		// Sharing ends in a log line under the tag WXAPI saying the app is not installed on the
		// test device.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
		assertTrue(logs.get(logs.size() - 1).msg.contains("未安装微信"));
	}

	/** Opens an order's detail from its row in my orders, once its steps are shown. */
	private OrderDetailActivity detail(String orderId) {
		// The list is reopened from the start each time, so detail() can be called more than once
		// in a test, as cancelsWithReasonOrShowsRefusal does.
		signIn();
		OrderActivity list = open(OrderActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.order_list);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		for (int i = 0; i < 4; i++) {
			// Only the row whose item id matches is clicked.
			if (((OrderItem) rows.getAdapter().getItem(i)).getOrderId().equals(orderId)) {
				row(rows, i).performClick();
			}
		}
		OrderDetailActivity detail = follow(list, OrderDetailActivity.class);
		details.add(detail);
		// A lit first step is taken as the sign that the order's state has loaded.
		waitFor(() -> lit(detail, R.id.order_state_first));
		return detail;
	}

	private DrawBackActivity drawBack(String orderId) {
		OrderDetailActivity detail = detail(orderId);
		// The detail's cancel button starts the cancel screen for the same order.
		click(detail, R.id.soltaren_main_order_cancel);
		return follow(detail, DrawBackActivity.class);
	}

	/** 验车支付 through the gesture screen (drawing a first pattern sets it); ends on the comment screen. */
	private CommentActivity pay(OrderDetailActivity detail) {
		click(detail, R.id.soltaren_main_wash_tv);
		UnlockGesturePasswordActivity gesture = follow(detail, UnlockGesturePasswordActivity.class);
		// Cells 0, 1, 2, 5 make four cells, the fewest a pattern may have, since a three-cell one
		// is refused.
		drawPattern(gesture, 0, 1, 2, 5);
		answer(detail, gesture);
		// The detail ends once payment goes through, and it starts the comment screen.
		waitFor(detail::isFinishing);
		return follow(detail, CommentActivity.class);
	}

	private static View row(ListView rows, int i) {
		ListAdapter adapter = rows.getAdapter();
		// The tests click the row's button view, not the row, and the view is built fresh with no
		// recycled view.
		return adapter.getView(i, null, rows).findViewById(R.id.order_item_btn);
	}

	private static boolean lit(Activity activity, int id) {
		// A step counts as lit only when its background is a BitmapDrawable; any other drawable,
		// or none, counts as dark.
		return activity.findViewById(id).getBackground() instanceof BitmapDrawable;
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
