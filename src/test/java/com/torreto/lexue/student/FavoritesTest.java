/*
 * Robolectric tests of the favourites flow. It runs from Mine into a tree of knowledge points,
 * then to one point's favourite questions, into a question's detail, and through removing the
 * question. Helpers find tree rows and list items by exact name or favourite id and tap them with
 * performItemClick, and they wait for dialogs by the whole content_tv text. stored() reads the
 * backend's favourites under the state lock to check what the server kept. Other tests cover
 * cancelling the removal, replies that arrive after screens closed, and refreshes that end offline
 * or after the read timeout.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.FavoritePointList;
import com.torreto.lexue.student.Activity.FavoriteQuesDetail;
import com.torreto.lexue.student.Activity.FavoriteQuesList;
import com.torreto.lexue.student.Activity.Mine;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.Tree.Node;
import com.torreto.lexue.student.server.BackendServer;
import com.torreto.lexue.student.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favourite questions by knowledge point, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void backend() {
        // Runs before each test, so each test has a backend whatever the order.
        BackendServer.start();
    }

    /** Logs in 张小明, opens Mine from the title bar and its favourites row; waits for the tree. */
    private static Activity pointTree() {
        Activity main = AppDriver.login("13800000001", "123456");
        main.findViewById(R.id.im_titlebar_right).performClick();
        Activity mine = AppDriver.next(main);
        assertTrue(mine instanceof Mine);
        mine.findViewById(R.id.favor_ll).performClick();
        Activity tree = AppDriver.next(mine);
        assertTrue(tree instanceof FavoritePointList);
        ListView rows = tree.findViewById(R.id.id_tree);
        // The tree's adapter is set once the points arrive, and rows cannot be looked up before
        // then.
        AppDriver.until(() -> rows.getAdapter() != null);
        return tree;
    }

    /** The tree row named so, or -1. */
    private static int row(Activity tree, String name) {
        ListView rows = tree.findViewById(R.id.id_tree);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The match is on the exact node name, so 倍的认识 does not match the unit row 第四单元 倍的认识;
            // -1 means that row is not currently listed.
            if (name.equals(((Node) rows.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    private static void tap(Activity tree, String name) {
        ListView rows = tree.findViewById(R.id.id_tree);
        int i = row(tree, name);
        assertTrue(name + " not shown", i >= 0);
        // The position is passed as the item id too, and the view is null because the tree's click
        // handling is expected to go by position.
        rows.performItemClick(null, i, i);
    }

    /** Taps a point of the tree and waits for its question list. */
    private static Activity questionsOf(Activity tree, String point) {
        tap(tree, point);
        Activity list = AppDriver.next(tree);
        assertTrue(list instanceof FavoriteQuesList);
        // The wait needs at least one listed question, so this helper only suits points that have
        // favourites.
        AppDriver.until(() -> favorites(list).length > 0);
        return list;
    }

    /** The favourite ids the list shows. */
    private static int[] favorites(Activity list) {
        ListView lv = list.findViewById(R.id.lstv);
        // Keeps only QuestionModel items, skipping any list item of another type, and returns
        // their favourite ids in list order.
        return java.util.stream.IntStream.range(0, lv.getAdapter().getCount())
                .mapToObj(lv::getItemAtPosition).filter(o -> o instanceof QuestionModel)
                .mapToInt(o -> ((QuestionModel) o).getFav_id()).toArray();
    }

    private static void tapFavorite(Activity list, int favId) {
        ListView lv = list.findViewById(R.id.lstv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof QuestionModel && ((QuestionModel) o).getFav_id() == favId) {
                lv.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no listed question has that favourite id.
        throw new AssertionError("favourite " + favId + " not listed");
    }

    /** Waits for the shown dialog whose text is exactly this. */
    private static Dialog dialogSaying(String text) {
        // A one-slot array lets the lambda hand the dialog back, since a captured local must be
        // effectively final.
        Dialog[] found = new Dialog[1];
        AppDriver.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.getWindow().findViewById(R.id.content_tv);
                // The text must match whole, not just contain the words; if several showing
                // dialogs match, the last one scanned is kept.
                if (d.isShowing() && content != null && text.equals(content.getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean stored(int favId) {
        // Reads the favourites under the same lock that the tests and the backend state share.
        synchronized (BackendServer.state()) {
            for (Store.Favorite f : BackendServer.state().favorites) if (f.id == favId) return true;
            return false;
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void browseThePointTreeOpenAFavoriteAndRemoveIt() {
        Activity tree = pointTree();
        // Tapping the unit row collapses it, hiding its child point, and starts no screen; the
        // second tap expands it again with the child listed below its parent.
        assertTrue(row(tree, "倍的认识") >= 0);
        tap(tree, "第四单元 倍的认识");
        assertEquals(-1, row(tree, "倍的认识"));
        assertTrue(shadowOf(tree).peekNextStartedActivity() == null);
        tap(tree, "第四单元 倍的认识");
        assertTrue(row(tree, "倍的认识") > row(tree, "第四单元 倍的认识"));

        Activity list = questionsOf(tree, "倍的认识");
        // The question list is opened with the point's id as the pointid extra.
        assertEquals(3010, list.getIntent().getIntExtra("pointid", 0));
        assertEquals(1, favorites(list).length);
        tapFavorite(list, 80);
        // The request intent is peeked so it can be handed back later with receiveResult, as the
        // framework would do when the detail finishes.
        Intent opened = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity detail = AppDriver.next(list);
        assertTrue(detail instanceof FavoriteQuesDetail);
        assertEquals("日期:  2016-03-10 20:00:00", text(detail, R.id.date_tv));
        assertEquals("正确次数:  0次", text(detail, R.id.righttimes_tv));

        detail.findViewById(R.id.removefav_tv).performClick();
        dialogSaying("确定取消收藏该题吗？").getWindow().findViewById(R.id.confirm_btn).performClick();
        dialogSaying("取消收藏成功").getWindow().findViewById(R.id.confirm_btn).performClick();
        // The server no longer holds favourite 80 once the success dialog is confirmed.
        assertFalse(stored(80));
        assertTrue(detail.isFinishing());
        assertEquals(1, shadowOf(detail).getResultCode());

        // Delivers the detail's result code 1 to the list; after it, the list shows its no-data
        // text and no favourites.
        shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        View nodata = list.findViewById(R.id.nodata_tv);
        AppDriver.until(() -> nodata.getVisibility() == View.VISIBLE);
        assertEquals(0, favorites(list).length);
    }

    @Test
    public void cancellingTheRemovalKeepsTheFavorite() {
        Activity list = questionsOf(pointTree(), "吨的认识");
        tapFavorite(list, 3);
        Activity detail = AppDriver.next(list);
        detail.findViewById(R.id.removefav_tv).performClick();
        Dialog confirm = dialogSaying("确定取消收藏该题吗？");
        // Cancel on the confirm dialog sends no removal: the detail stays open and the server
        // still has favourite 3.
        confirm.getWindow().findViewById(R.id.cancle_btn).performClick();
        AppDriver.settle(300);
        assertFalse(confirm.isShowing());
        assertFalse(detail.isFinishing());
        assertTrue(stored(3));
    }

    /** Replies that fail after the screen was closed (here: the login has expired) show no dialog. */
    @Test
    public void repliesAfterLeavingAScreenShowNoDialog() {
        Context app = RuntimeEnvironment.getApplication();
        QuestionModel favorite = new QuestionModel();
        favorite.setFav_id(3);
        // Opens the detail directly with a model carrying only favourite id 3, without going
        // through the tree.
        Activity detail = AppDriver.open(new Intent(app, FavoriteQuesDetail.class).putExtra("model", favorite));
        detail.findViewById(R.id.removefav_tv).performClick();
        Dialog confirm = dialogSaying("确定取消收藏该题吗？");
        Activity tree;
        // The removal is confirmed, and the tree is opened and closed, while this test holds the
        // state's lock; both screens are closed before the lock is released.
        synchronized (BackendServer.state()) {
            confirm.getWindow().findViewById(R.id.confirm_btn).performClick();
            detail.findViewById(R.id.im_titlebar_left).performClick();
            tree = AppDriver.open(new Intent(app, FavoritePointList.class));
            tree.findViewById(R.id.im_titlebar_left).performClick();
        }
        AppDriver.settle(1000);
        assertTrue(detail.isFinishing() && tree.isFinishing());
        // Neither reply that came after its screen closed may leave a message dialog.
        assertNull(AppDriver.messageDialog());
    }

    /** Offline, and then with a backend that answers after the request's 10 s read timeout. */
    @Test
    public void aRefreshOfflineOrFailedEnds() throws InterruptedException {
        Activity list = questionsOf(pointTree(), "吨的认识");
        View lv = list.findViewById(R.id.lstv);
        View spinner = lv.findViewById(R.id.refreshing);
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that the second half can go online again.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver.pullToRefresh(lv);
        dialogSaying("请检查您的网络");
        // After the offline refresh the spinner is hidden again instead of staying up.
        assertEquals(View.GONE, spinner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The second refresh is online but the reply comes after the read timeout, ending in the
        // data-error dialog with the spinner hidden.
        AppDriver.pullToRefreshPastTimeout(lv);
        dialogSaying("返回数据错误");
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
