/*
 * Robolectric check that ScrollRightAdapter renders a mixed list: a header bean inflates
 * item_scroll_right_head and shows its text in right_title, while an item bean inflates
 * item_scroll_right and shows its ScrollItemBean's text in right_text. The RecyclerView is laid
 * out at 480×800 px so both rows are bound before they are read.
 */
package com.valronor.universal.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.universal.R;
import com.valronor.universal.model.ScrollBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollRightAdapterTest {

    @Test
    public void bindsHeaderAndItem() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // Order matters: the header bean at position 0 and the item bean at position 1 are what
        // getChildAt(0) and getChildAt(1) read below.
        list.setAdapter(new ScrollRightAdapter(R.layout.item_scroll_right, R.layout.item_scroll_right_head, Arrays.asList(
                new ScrollBean(true, "心内科"), new ScrollBean(new ScrollBean.ScrollItemBean("高血压")))));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("心内科", ((TextView) list.getChildAt(0).findViewById(R.id.right_title)).getText().toString());
        assertEquals("高血压", ((TextView) list.getChildAt(1).findViewById(R.id.right_text)).getText().toString());
    }
}
