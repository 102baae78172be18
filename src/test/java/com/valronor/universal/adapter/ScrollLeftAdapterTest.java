/*
 * Robolectric checks of ScrollLeftAdapter over item_scroll_left rows. Each test measures and lays
 * out a RecyclerView at 480×800 px so that rows are really created and bound, then reads the
 * left_text of each child. Row 0 starts selected, with black_3 text on a white background, and
 * other rows use black_6. After selectItem(3) and a scroll down and back, only position 3 among
 * the visible rows may show the selected colour.
 */
package com.valronor.universal.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.universal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollLeftAdapterTest {

    @Test
    public void bindsTextsAndSelectsFirst() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new ScrollLeftAdapter(R.layout.item_scroll_left, Arrays.asList("内科", "外科")));
        // Without measure and layout the RecyclerView creates no child views, so getChildCount
        // would be 0 and the row lookups below would fail; the EXACTLY specs give a fixed
        // viewport.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        TextView first = list.getChildAt(0).findViewById(R.id.left_text);
        TextView second = list.getChildAt(1).findViewById(R.id.left_text);
        assertEquals("内科", first.getText().toString());
        assertEquals("外科", second.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.black_3), first.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.white), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(app, R.color.black_6), second.getCurrentTextColor());
    }

    @Test
    public void longListKeepsOneSelectedRowWhileScrolling() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            names.add("科室" + i);
        }
        ScrollLeftAdapter adapter = new ScrollLeftAdapter(R.layout.item_scroll_left, names);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int selected = ContextCompat.getColor(app, R.color.black_3);
        // Row 0 is checked first so that the later loop shows selectItem(3) moved the selection
        // away from it rather than adding a second selected row.
        assertEquals(selected, ((TextView) list.getChildAt(0).findViewById(R.id.left_text)).getCurrentTextColor());

        // the rows are reused while the list scrolls down and back
        adapter.selectItem(3);
        // scrollBy clamps at the list ends, so going 3000 px down and the same amount back always
        // ends at the top with the first rows on screen again; a holder reused on the way keeps
        // its previous row's colour unless binding resets it.
        list.scrollBy(0, 3000);
        list.scrollBy(0, -3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Position 3 expects black_3 and every other visible row black_6, so row 0, selected
            // at first, must now show black_6.
            assertEquals(list.getChildAdapterPosition(row) == 3 ? selected : ContextCompat.getColor(app, R.color.black_6),
                    ((TextView) row.findViewById(R.id.left_text)).getCurrentTextColor());
        }
    }
}
