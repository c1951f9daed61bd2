/*
 * Robolectric tests for the message center, the invite-friends screen, the team list with its QR
 * code, and sharing an opinion on a strategy. Each test logs in the demo user and checks a screen
 * against the test server's data. Screens are built directly with Robolectric and list rows are
 * built from their adapters. Results, toasts, dialogs, popups and started intents are read from
 * Robolectric's shadows. The opinion test also reads back what the server stored after the share.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.InviteFriendsActivity;
import com.dorroro.activities.MyMessageActivity;
import com.dorroro.activities.MyOpinionActivity;
import com.dorroro.activities.MyTeamActivity;
import com.dorroro.activities.QRCodeActivity;
import com.dorroro.beans.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Message center, invitations, the team with its QR code, and sharing an opinion. */
public class MessagesTest extends AppTest {

    /**
     * The Robolectric application, used for its shared preferences and for the popup its shadow
     * records.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageCenterListsTheUsersMessages() throws Exception {
        login();
        // new_msg is set first, so the test can see that going back turns it off; commit writes
        // synchronously before the screen reads it.
        app.getSharedPreferences("others", 0).edit().putBoolean("new_msg", true).commit();
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        waitFor(() -> messages.findViewById(R.id.my_message_activity_lv_message) != null);
        ListView list = messages.findViewById(R.id.my_message_activity_lv_message);
        // Two messages, read from fresh row views built by the adapter.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("系统通知", text(first, R.id.my_message_activity_list_item_txt_title));
        assertEquals("2025-03-05 18:00:00", text(first, R.id.my_message_activity_list_item_txt_date));
        assertEquals("订单已发货", text(list.getAdapter().getView(1, null, list), R.id.my_message_activity_list_item_txt_title));

        // Going back finishes the screen with RESULT_OK and turns new_msg off.
        messages.getTitleBack().performClick();
        assertTrue(messages.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(messages).getResultCode());
        // The read defaults to true, so a missing key would also fail the check.
        assertFalse(app.getSharedPreferences("others", 0).getBoolean("new_msg", true));
    }

    @Test
    public void inviteFriendsShowsStatsRulesAndShares() throws Exception {
        login();
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        waitFor(() -> invite.findViewById(R.id.invite_number) != null);
        // Counts and the coupon amount are shown with their unit suffixes 人 and 元.
        assertEquals("2人", text(invite.getWindow().getDecorView(), R.id.invite_number));
        assertEquals("1人", text(invite.getWindow().getDecorView(), R.id.indirect_invited_number));
        assertEquals("25元", text(invite.getWindow().getDecorView(), R.id.get_coupon_money));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.invite_team).getVisibility());

        invite.findViewById(R.id.invite_friends_reward_rules).performClick();
        // The reward rules open in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        invite.findViewById(R.id.invite_friends).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // Sharing starts a chooser; the SEND intent it offers is its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("注册领取新用户礼包", send.getStringExtra(Intent.EXTRA_TITLE));
        // The shared text ends with the invite link, which carries the user's id 1001.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.shopsite.example/wap/?salerIds=1001&type=1"));
    }

    @Test
    public void myTeamListsTheInviteesAndShowsTheQrCode() throws Exception {
        login();
        MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
        waitFor(() -> team.findViewById(R.id.my_team_activity_lv_my_team) != null);
        ListView list = team.findViewById(R.id.my_team_activity_lv_my_team);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("王小明", text(first, R.id.my_teammate_list_item_txt_name));
        assertEquals("13900000001", text(first, R.id.my_teammate_list_item_txt_mobile));

        team.findViewById(R.id.my_team_activity_img_add_teammate).performClick();
        // The add button opens a popup window; its QR code entry starts QRCodeActivity.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.my_team_activity_popu_windows_txt_qr_code).performClick();
        Intent qr = shadowOf(team).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The recorded intent is reused to build the activity, as the system would.
        QRCodeActivity code = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
        ImageView img = code.findViewById(R.id.qr_code_activity_img_qr_code_img);
        waitFor(() -> img.getDrawable() != null);
        // Once loaded, the QR image is 200 px wide.
        assertEquals(200, img.getDrawable().getIntrinsicWidth());

        // refused: its message shows; the session gone: the main screen opens on a task of its own
        newUser("qrCodeRefused", "暂无二维码");
        Robolectric.buildActivity(QRCodeActivity.class, qr).setup();
        waitFor(() -> "暂无二维码".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown session key stands in for an expired session.
        UserBean.getInstance().setSessionKey("gone");
        QRCodeActivity gone = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it after the wait.
        waitFor(() -> shadowOf(gone).peekNextStartedActivity() != null);
        int flags = shadowOf(gone).getNextStartedActivity().getFlags();
        // The flags are masked, so both of these must be set while any others may also be present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void myOpinionIsSharedOnSiteThenOutside() throws Exception {
        login();
        // The first strategy on the server supplies the ids, title and picture path the opinion
        // screen expects as extras.
        Map<String, Object> strategy = server.list("strategies").get(0);
        Intent intent = new Intent(app, MyOpinionActivity.class)
                .putExtra("ids", (String) strategy.get("ids"))
                .putExtra("strategyTitle", (String) strategy.get("title"))
                .putExtra("pic_path", (String) strategy.get("picPath"));
        MyOpinionActivity opinion = Robolectric.buildActivity(MyOpinionActivity.class, intent).setup().get();
        // The user name shown comes from the logged-in demo user.
        assertEquals("演示用户", ((TextView) opinion.findViewById(R.id.opinion_user_tv)).getText().toString());
        opinion.getmExtraTv().performClick();
        // Submitting with an empty input is refused with a toast.
        waitFor(() -> "分享主张不能为空！".equals(ShadowToast.getTextOfLatestToast()));

        // nanoTime makes the text unique, so the share stored by this run can be told apart from
        // earlier ones.
        String idea = "先做一个小区的团购试点" + System.nanoTime();
        ((EditText) opinion.findViewById(R.id.opinion_input_et)).setText(idea);
        // The counter shows the length against a limit of 500. For example, a 30-character idea
        // reads 30 / 500.
        assertEquals(idea.length() + " / 500", ((TextView) opinion.findViewById(R.id.scan_text_size)).getText().toString());
        opinion.getmExtraTv().performClick();
        waitFor(opinion::isFinishing);
        assertEquals("系统分享成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> share = null;
        // Keeps the last stored share whose idea matches this run's text; share stays null if none
        // was stored.
        for (Map<String, Object> m : server.list("strategyShares")) {
            share = idea.equals(m.get("idea")) ? m : share;
        }
        assertNotNull(share);
        assertEquals(strategy.get("ids"), share.get("marketIds"));
        assertEquals("1001", share.get("sellerIds"));
        // After the on-site share the screen starts the outside share, whose text ends with the
        // seller and strategy ids.
        Intent send = shadowOf(opinion).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("sallerIds=1001&marketIds=" + strategy.get("ids")));
    }
}
