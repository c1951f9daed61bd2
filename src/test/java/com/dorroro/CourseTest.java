/*
 * Drives the course page with Robolectric against the test server, and checks what it shows
 * against the questions the server holds for product 201. Each test calls openCourse first, which
 * sets the shared page field that every other helper reads its views from. The helpers unwrap the
 * question list's adapter, build single rows on demand and type-and-submit into the question box,
 * while stored() reads the server side so each check can compare screen and server. Posting,
 * replying and liking all need login(): askingAQuestion shows that a post without it starts
 * ForceExitActivity.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorroro.activities.AskForAgentActivity;
import com.dorroro.activities.ForceExitActivity;
import com.dorroro.activities.VideoPlayingActivity;
import com.dorroro.adapters.CommentAdapter;
import com.dorroro.beans.CommentBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import io.vov.vitamio.widget.VideoView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** F1–F5: a product's course page (the second page of its product page), its videos and questions. */
public class CourseTest extends AppTest {

    /**
     * Set anew by openCourse in each test; the helpers below read views from it, so they fail with
     * a null page if openCourse has not run.
     */
    private Activity page;

    private void openCourse() throws InterruptedException {
        // The extras productIds 201 and ids 301 choose the course, and setup() takes the activity
        // through create, start and resume. The list view can still be missing right after setup,
        // so the wait holds every later lookup until it exists.
        page = Robolectric.buildActivity(AskForAgentActivity.class,
                new Intent().putExtra("productIds", "201").putExtra("ids", "301")).setup().get();
        waitFor(() -> page.findViewById(R.id.fragment_course_list_view) != null);
    }

    private CommentAdapter comments() {
        ListView list = page.findViewById(R.id.fragment_course_list_view);
        // The ListView wraps its adapter in a HeaderViewListAdapter because it has header or
        // footer views. Unwrapping it makes position 0 the first question rather than a header
        // row.
        return (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        // Passing no recycled view builds a fresh row from the adapter's current data, so calling
        // it again inside a wait picks up changes.
        return comments().getView(position, null, page.findViewById(R.id.fragment_course_list_view));
    }

    /** The questions on product 201 that the server holds. */
    private static List<Map<String, Object>> stored() {
        // The server's own order is kept, so the last entry is the newest question, which
        // askingAQuestion relies on.
        return server.list("courseComments").stream().filter(c -> "201".equals(c.get("productIds"))).collect(Collectors.toList());
    }

    private static Map<String, Object> stored(String msgId) {
        // findFirst().get() throws NoSuchElementException when no question on product 201 has that
        // msgId.
        return stored().stream().filter(c -> msgId.equals(c.get("msgId"))).findFirst().get();
    }

    private void send(String s) {
        ((EditText) page.findViewById(R.id.fragment_course_ed_comment)).setText(s);
        page.findViewById(R.id.fragment_course_imgbtn_comment).performClick();
    }

    @Test
    public void coursePageShowsVideosAndQuestions() throws Exception {
        openCourse();
        RadioGroup videos = page.findViewById(R.id.fragment_course_video_radio_group);
        assertEquals(2, videos.getChildCount());
        assertEquals("产品介绍", ((TextView) videos.getChildAt(0)).getText().toString());
        assertEquals("销售技巧", ((TextView) videos.getChildAt(1)).getText().toString());
        int n = stored().size();
        // The count label wraps the number in full-width brackets, so three stored questions show
        // as "（3）".
        assertEquals("（" + n + "）", text(page.getWindow().getDecorView(), R.id.questions_size_tv));
        assertEquals(n, comments().getCount());
        View first = row(0);
        assertEquals("李四", text(first, R.id.fragment_course_list_item_comment_txt_name));
        assertEquals("新米什么时候到货？", text(first, R.id.fragment_course_list_item_comment_txt_comment));
        ListView replies = first.findViewById(R.id.fragment_course_list_item_comment_replys);
        // The first question's reply list is a nested ListView, and its first reply is labelled as
        // an official one.
        assertEquals("官方回复：", text(replies.getAdapter().getView(0, null, replies), R.id.comment_list_child_item_txt_name));
    }

    @Test
    public void playingACourseVideo() throws Exception {
        openCourse();
        page.findViewById(R.id.fragment_course_img_play).performClick();
        // Taking the started intent consumes it, so the null check two lines down proves that the
        // tap started only one activity.
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), play.getComponent().getClassName());
        String url = "https://www.shop-api.example/files/course/201-intro.mp4";
        assertEquals(url, play.getStringExtra("url"));
        // one player only
        assertNull(shadowOf(page).getNextStartedActivity());

        // The player is built from the captured intent, so it receives the same url extra.
        Activity player = Robolectric.buildActivity(VideoPlayingActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.video_playing_activity_video_view);
        assertEquals(url, shadowOf(video).getVideoPath());
        // Preparation is triggered by hand; only after it should the video play and the progress
        // bar be gone.
        shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.probar).getVisibility());
        // the stream is served, also from the middle
        try (Response part = new OkHttpClient().newCall(new Request.Builder().url(url).header("Range", "bytes=100-").build()).execute()) {
            // 206 Partial Content shows that the server honours the byte range, which seeking in a
            // stream needs.
            assertEquals(206, part.code());
        }
    }

    @Test
    public void askingAQuestion() throws Exception {
        openCourse();
        int n = comments().getCount();
        // An empty question is rejected on the spot with a toast.
        send("");
        assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());
        // asking needs a login, which the server checks
        send("可以开发票吗？");
        // The server's login check answers asynchronously, so the test waits until some activity
        // has been started.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ForceExitActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        login();
        send("可以开发票吗？");
        waitFor(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the post, the label moves from n to n + 1, and the new question is the row at
        // index n.
        assertEquals("（" + (n + 1) + "）", text(page.getWindow().getDecorView(), R.id.questions_size_tv));
        assertEquals("可以开发票吗？", text(row(n), R.id.fragment_course_list_item_comment_txt_comment));
        Map<String, Object> asked = stored().get(stored().size() - 1);
        assertEquals("可以开发票吗？", asked.get("msg"));
        assertEquals("演示用户", asked.get("nickName"));
    }

    @Test
    public void replyingToAQuestion() throws Exception {
        login();
        openCourse();
        // The reply count of question 9002 before the post; the new reply must land at exactly
        // this index.
        int replies = ((List<?>) stored("9002").get("list")).size();
        // Tapping the reply action on row 1 switches the input's hint to the reply hint, so the
        // next send posts a reply to that question instead of a new question.
        row(1).findViewById(R.id.fragment_course_list_item_comment_txt_comment_action).performClick();
        assertEquals(page.getString(R.string.string_ask_questions_2),
                ((EditText) page.findViewById(R.id.fragment_course_ed_comment)).getHint().toString());
        send("我也想了解");
        waitFor(() -> ((List<?>) stored("9002").get("list")).size() == replies + 1);
        Map<?, ?> reply = (Map<?, ?>) ((List<?>) stored("9002").get("list")).get(replies);
        assertEquals("我也想了解", reply.get("answerMsg"));
        assertEquals("演示用户", reply.get("answerUser"));
        waitFor(() -> ((ListView) row(1).findViewById(R.id.fragment_course_list_item_comment_replys)).getAdapter().getCount() > replies);
        ListView shown = row(1).findViewById(R.id.fragment_course_list_item_comment_replys);
        assertEquals("演示用户回复：", text(shown.getAdapter().getView(replies, null, shown), R.id.comment_list_child_item_txt_name));
    }

    @Test
    public void likingAQuestion() throws Exception {
        login();
        openCourse();
        // The praise list is read once and checked after each click, so the checks rely on the
        // server changing this same list object.
        List<?> praise = (List<?>) stored("9001").get("praise");
        // The bean for row 0 is held so the test can see the adapter's own item flip to "1" after
        // the like.
        CommentBean question = comments().getItem(0);
        View like = row(0).findViewById(R.id.fragment_course_list_item_comment_txt_zan_action);
        like.performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", question.getIsPraise());
        assertTrue(praise.contains("1001"));
        // A second tap on the same view undoes the like and removes "1001" from the stored praise
        // list.
        like.performClick();
        waitFor(() -> "取消点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(praise.contains("1001"));
    }
}
