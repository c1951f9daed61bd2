/*
 * Robolectric tests for downloading course files and for the downloads folder. Each test seeds
 * files under the directory DownloadManager reports, opens a screen, taps its controls, and then
 * runs the service start that the tap queued. Every test begins on a connected Wi-Fi network, with
 * the DownloadManager singleton cleared by reflection so that the manager is rebuilt from the
 * test's first caller. A finished file is found by joining the manager's directory with the last
 * path segment of its URL. A partial download sits beside it under the same name plus .download.
 */
package com.dorroro;

import static com.dorroro.StrategyTest.next;
import static com.dorroro.StrategyTest.open;
import static com.dorroro.StrategyTest.row;
import static com.dorroro.StrategyTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.activities.DownLoadActivity;
import com.dorroro.activities.MyFolderActivity;
import com.dorroro.beans.CourseBean;
import com.dorroro.beans.DataBean;
import com.dorroro.manager.DownloadManager;
import com.dorroro.manager.service.DownloadService;
import com.dorroro.protocal.CourseProtocol;
import com.dorroro.utils.SharePrefUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Downloading course files (F6) and my downloads (F7). */
public class DownloadTest extends AppTest {

    /** On Wi-Fi, with a fresh DownloadManager (a singleton that keeps the context of its first caller). */
    @Before
    public void onWifi() throws Exception {
        wifiAndFreshManager();
    }

    static void wifiAndFreshManager() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Plays the system's part: runs the service start that the screen asked for. */
    static void runStartedService() {
        // getNextStartedService takes the oldest start the shadow application recorded, so each
        // call handles exactly one tap's request.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create() and startCommand(0, 1) run the service's onCreate and onStartCommand on the
        // test thread, with flags 0, start id 1 and the intent the screen built.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    static File downloaded(Context c, String url) {
        // Example: a URL ending in /files/course/gone.pdf maps to gone.pdf inside
        // generateDirPath(). The tests add .download to this path to get the partial file.
        return new File(DownloadManager.getInstance(c).generateDirPath(), Uri.parse(url).getLastPathSegment());
    }

    @Test
    public void courseFileDownloadResumesWithRange() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("productIds", "201");
        params.put("productDIds", "301");
        // loadDataFromNetWork returns the parsed course directly; its items are the list the
        // download screen receives as its item extra.
        CourseBean course = new CourseProtocol(RuntimeEnvironment.getApplication()).loadDataFromNetWork(params);
        int i = 0;
        // The loop has no bound, so the course must contain an item named 代理手册; otherwise get(i)
        // throws IndexOutOfBoundsException.
        while (!"代理手册".equals(course.getItems().get(i).getName())) {
            i++;
        }
        // half of it came down before: the rest is asked for with Range and appended
        String url = "https://www.shop.example" + course.getItems().get(i).getUrl();
        // The whole file is fetched directly with OkHttp, giving the bytes the finished download
        // must equal.
        byte[] whole = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        File file = downloaded(RuntimeEnvironment.getApplication(), url);
        file.getParentFile().mkdirs();
        // Removes a finished copy left by an earlier run, so that only the partial file is on
        // disk.
        file.delete();
        // Writes exactly the first half. For a 1000-byte file that is bytes 0 to 499, and the
        // service must supply the other 500.
        Files.write(new File(file.getPath() + ".download").toPath(), Arrays.copyOf(whole, whole.length / 2));

        DownLoadActivity a = open(DownLoadActivity.class, new Intent().putExtra("item", course.getItems()));
        ListView list = a.findViewById(R.id.download_activity_lv_content_list);
        // A final copy of i, because i changes in the loop above and a lambda may only capture
        // effectively final locals.
        int at = i;
        // getChildAt only returns rows that have been laid out, so the test waits until the list
        // has more than i children.
        waitFor(() -> list.getChildCount() > at);
        TextView label = list.getChildAt(i).findViewById(R.id.controller_download_manager_tv);
        // With the partial file present, the row's label reads 继续.
        assertEquals("继续", label.getText().toString());

        // The click only records a service start; runStartedService then runs it.
        label.performClick();
        runStartedService();
        waitFor(() -> "完成".equals(label.getText().toString()));
        // Byte-for-byte equality with the full fetch shows the second half was appended after the
        // first half, not written over it.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        // Once complete, the .download file is gone, and the data lives only under the final name.
        assertFalse(new File(file.getPath() + ".download").exists());
        // A second click on a finished row answers with the toast 文件已存在！.
        label.performClick();
        assertEquals("文件已存在！", toast());
    }

    @Test
    public void aFileTheServerLacksFails() throws Exception {
        String path = "/files/course/gone.pdf";
        // The finished file for this path is removed first, so the final check proves that nothing
        // was written.
        File file = downloaded(RuntimeEnvironment.getApplication(), "https://www.shop.example" + path);
        file.delete();
        ArrayList<DataBean> items = new ArrayList<>();
        // The item is parsed from JSON, so its fields are set the same way as items from the
        // server.
        items.add(new Gson().fromJson("{\"type\":\"2\",\"name\":\"已下架手册\",\"url\":\"" + path + "\"}", DataBean.class));
        DownLoadActivity a = open(DownLoadActivity.class, new Intent().putExtra("item", items));
        ListView list = a.findViewById(R.id.download_activity_lv_content_list);
        waitFor(() -> list.getChildCount() > 0);
        TextView label = list.getChildAt(0).findViewById(R.id.controller_download_manager_tv);
        label.performClick();
        runStartedService();
        // When the download fails, the label turns to 重试.
        waitFor(() -> "重试".equals(label.getText().toString()));
        assertFalse(file.exists());
    }

    @Test
    public void myDownloadsOpenAndDeleteFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(DownloadManager.getInstance(app).generateDirPath());
        dir.mkdirs();
        File mine = new File(dir, "f7-notes.pdf");
        // A 2048-byte finished file and a 10-byte partial one. The list must show the first and
        // leave out the second.
        Files.write(mine.toPath(), new byte[2048]);
        Files.write(new File(dir, "f7-part.pdf.download").toPath(), new byte[10]);
        // The row is looked up by 我的资料, the value saved under f7-notes, which is the file name
        // without its extension.
        SharePrefUtil.write(app, "f7-notes", "我的资料");

        MyFolderActivity a = open(MyFolderActivity.class, new Intent());
        waitFor(() -> a.findViewById(R.id.my_folder_activity_lv_file_list) != null);
        ListView list = a.findViewById(R.id.my_folder_activity_lv_file_list);
        assertTrue(row(list, "我的资料") >= 0);
        // row returns -1 when no row shows that text, so the partial file has no row at all.
        assertEquals(-1, row(list, "f7-part"));
        int i = row(list, "我的资料");
        StrategyTest.tapRow(list, "我的资料");
        // Tapping the row starts an ACTION_VIEW intent whose data ends in the file name;
        // sharedFile reads back the 2048 zero bytes.
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("f7-notes.pdf", view.getData().getLastPathSegment());
        assertArrayEquals(new byte[2048], sharedFile(view));

        // A fresh view is built from the adapter for the same position and its delete button is
        // clicked. The confirm button of the dialog that opens then performs the deletion.
        list.getAdapter().getView(i, null, list).findViewById(R.id.folder_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_dialog_btn_confirm).performClick();
        assertEquals("删除成功", toast());
        assertFalse(mine.exists());
        // After confirming, the file is gone from disk and its row from the list.
        assertEquals(-1, row(list, "我的资料"));
    }
}
