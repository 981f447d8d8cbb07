/*
 * Exercises the order list with its comment flow, and the transaction detail shown after a
 * payment. Order state lives in backend.data(): the test changes an order's Status between two
 * publish attempts to get a refusal and then an acceptance. The order list stays open underneath
 * and is checked after it reloads.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.AppTest;
import com.evlebex.dlw.mystore_user.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class OrdersJobsTest extends AppTest {

    @Test
    public void ordersLeaveOutUnpaidOnesAndACommentMarksTheOrder() throws Exception {
        logIn("13800000001", "123456");
        OrderListActivivity orders = Robolectric.buildActivity(OrderListActivivity.class).setup().get();
        final ListView list = (ListView) orders.findViewById(R.id.lv);
        // Three rows are expected; only the first row offers the comment button.
        waitUntil("the orders", rows(list, 3));
        View first = list.getChildAt(0);
        assertEquals("订单编号：201", text(first, R.id.tv_ddbh));
        assertEquals("商家信息：江汉百货", text(first, R.id.tv_yhxx));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_xf).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btn_xf).getVisibility());

        first.findViewById(R.id.btn_xf).performClick();
        Intent open = shadowOf(orders).getNextStartedActivity();
        // The comment screen is built from the intent the button started, which carries order id
        // 201.
        assertEquals("201", open.getStringExtra(PublishAppraiseActivity.ORDER_ID));
        PublishAppraiseActivity publish = Robolectric.buildActivity(PublishAppraiseActivity.class, open).setup().get();
        ((EditText) publish.findViewById(R.id.comment)).setText("服务周到");
        JSONObject order = backend.data().getJSONArray("orders").getJSONObject(0);
        // With Status 2 the comment is refused, a toast says so and the screen stays open; with
        // Status 3 the same tap is accepted.
        order.put("Status", 2);
        publish.findViewById(R.id.btn).performClick();
        waitUntil("the refusal", toastIs("评价失败"));
        assertFalse(publish.isFinishing());
        order.put("Status", 3);
        publish.findViewById(R.id.btn).performClick();
        waitUntil("the comment", finishing(publish));
        // Once accepted, the list reloads and the first order reads as commented, with its button
        // gone.
        waitUntil("the reloaded orders", firstRowShows(list, R.id.tv_status, "已评价"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_xf).getVisibility());
    }

    @Test
    public void transactionDetailAfterAPaymentShowsTheOrderAndLeadsToTheOrders() throws Exception {
        logIn("13800000001", "123456");
        // The order reaches the detail screen as a JSON string; its time is shown without the T
        // and the fraction of a second, in yyyy-MM-dd HH:mm:ss form.
        JSONObject order = new JSONObject().put("Id", "204").put("Pay", "80.0").put("StoreName", "光谷大酒店")
                .put("CreateDate", "2026-12-16T10:30:00.123").put("PayWayTag", "");
        Intent intent = new Intent().putExtra(TransactionDetailActivity.ORDER_STRING, order.toString())
                .putExtra(TransactionDetailActivity.ORDER_TYPE, 3).putExtra(TransactionDetailActivity.PAY_TYPE, "余额支付")
                .putExtra(TransactionDetailActivity.IS_COME_FROM_PAYACTIVITY, true);
        final TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("支付完成", text(screen, R.id.zfststus));
        assertEquals("￥80.0", text(screen, R.id.money));
        assertEquals("交易时间：2026-12-16 10:30:00", text(screen, R.id.tv_jysj));
        assertEquals("交易方式：余额支付", text(screen, R.id.tv_ZFFS));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_xianjin).getVisibility());
        // The amount 80.0 comes from the order's Pay, while 12.00 coins and 95.00 to go match what
        // member 1 shows in the main screen's coin dialog.
        waitUntil("the coin sentence", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && "本次消费80.0元，当前持有V币12.00个，再消费95.00元"
                        .equals(text(dialog.getWindow().getDecorView(), R.id.tv));
            }
        });
        ShadowDialog.getLatestDialog().dismiss();

        // The comment button passes order id 204; tv_other opens the order list and finishes the
        // detail, so back does not return to it.
        detail.findViewById(R.id.btn_xf).performClick();
        assertEquals("204", shadowOf(detail).getNextStartedActivity().getStringExtra("orderId"));
        detail.findViewById(R.id.tv_other).performClick();
        assertEquals(OrderListActivivity.class.getName(), startedClass(detail));
        assertTrue(detail.isFinishing());
    }
}
