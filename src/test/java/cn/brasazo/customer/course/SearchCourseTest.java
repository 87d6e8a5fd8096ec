/*
 * Drives the search screen end to end against the test server. A subject search by name fills the
 * list, and tapping a row starts the subject screen with that row's courseTypeId. A second test
 * picks "课程" in the type chooser popup, searches through the keyboard action, and toggles a found
 * course's favourite box, waiting each time until both the server and the row label agree. A third
 * test checks how EmptyView sizes its message at xhdpi. The clickText and find helpers locate a
 * view by its exact text and click it or its nearest clickable ancestor.
 */
package cn.brasazo.customer.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brasazo.customer.ui.SearchActivity;
import cn.brasazo.customer.ui.SubjectInfoActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import java.util.concurrent.Callable;

import org.brasazo.ones.base.widgets.EmptyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 5: search subjects or courses by name, switch the type with the chooser, favourite a found
 * course.
 */
public class SearchCourseTest extends CourseTestBase {

    @Test
    public void subjectsFoundByNameOpenTheirType() {
        signInNewUser("搜科目");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Subjects ("科目") are the type selected before any choice is made.
        assertEquals("科目", text(screen.getWindow().getDecorView(), R.id.tv_search_type));
        ListView list = screen.findViewById(R.id.lv_search);
        ((EditText) screen.findViewById(R.id.et_search)).setText("中医");
        screen.findViewById(R.id.iv_search).performClick();
        waitForCount(list, 6);
        assertEquals("中医基础理论", text(row(list, 0), R.id.tv_subject_name));
        clickRow(list, 1);
        // The tapped second row's type id is passed on as the long extra courseTypeId of the
        // started screen.
        assertEquals(12, started(screen, SubjectInfoActivity.class).getLongExtra("courseTypeId", 0));
    }

    @Test
    public void coursesFoundByNameCanBeFavourited() {
        final JSONObject user = signInNewUser("搜课程");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView type = screen.findViewById(R.id.tv_search_type);
        type.performClick();
        // The chooser is shown as a popup window, which the application shadow exposes only once
        // the main looper has run.
        idleFor(700);
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickText(chooser.getContentView(), "课程");
        assertEquals("课程", type.getText().toString());

        final ListView list = screen.findViewById(R.id.lv_search);
        EditText keyword = screen.findViewById(R.id.et_search);
        keyword.setText("五行");
        // This search is started through the editor's search action instead of the search icon, so
        // the keyboard path is covered too.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForCount(list, 1);
        assertEquals("第二章 五行学说", text(row(list, 0), R.id.tv_title));
        assertEquals("收藏", text(row(list, 0), R.id.cb_is_fav));

        row(list, 0).findViewById(R.id.cb_is_fav).performClick();
        // The favourite request is answered asynchronously. The poll therefore waits for both the
        // server's record for course 302 and the row's label, and it reads the row afresh on every
        // call.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.courses.isCourseFavorite(id(user), 302) && "已收藏".equals(text(row(list, 0), R.id.cb_is_fav));
            }
        });
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_is_fav)).isChecked());

        // A second click on the same box removes the favourite, and the label returns to "收藏".
        row(list, 0).findViewById(R.id.cb_is_fav).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.courses.isCourseFavorite(id(user), 302) && "收藏".equals(text(row(list, 0), R.id.cb_is_fav));
            }
        });
        assertFalse(server.courses.isCourseFavorite(id(user), 302));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theEmptyViewsTextSizeAttributeIsTakenAsPixels() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.empty2TextSize, "20dp").build();
        EmptyView empty = new EmptyView(RuntimeEnvironment.getApplication(), attrs);
        TextView message = empty.findViewById(R.id.tv_empty_msg);
        assertEquals(40f, message.getTextSize(), 0.01f);
    }

    /** Clicks the view under root whose text is the label (or its clickable parent). */
    static void clickText(View root, String label) {
        View found = find(root, label);
        if (found == null) {
            // Fails the test, naming the label that no view in the tree carried.
            throw new AssertionError("no " + label);
        }
        // A label is often a plain TextView inside a clickable row, so the search climbs to the
        // first ancestor with a click listener. It stops at the top view, whose parent is not a
        // View, and clicks whatever it has reached.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View find(View view, String label) {
        // The search is depth-first in child order and returns the first view whose whole text
        // equals the label; null means no match anywhere below.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
