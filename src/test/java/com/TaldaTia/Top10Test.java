/*
 * Tests the Top10 grid and its menu. Four pictures are uploaded and six grades filed before each
 * test, then the test checks the order of IDs in strArry and the grid's row count. Averages are
 * alice 90 from 1 vote, bea 70 from 3 and carl 80 from 2, while newbie has no grades and never
 * appears.
 */
package com.TaldaTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Top10Test extends AppTest {

    @Before
    public void gradedPictures() throws Exception {
        upload("alice", R.id.radio_female, R.id.radio_25);
        upload("bea", R.id.radio_female, R.id.radio_33);
        upload("carl", R.id.radio_male, R.id.radio_40);
        upload("newbie", R.id.radio_male, R.id.radio_18);
        Object[][] grades = {{"alice", 90}, {"bea", 70}, {"bea", 72}, {"bea", 68}, {"carl", 85}, {"carl", 75}};
        for (Object[] grade : grades) {
            call("SetGrade", "ID", grade[0], "grade", grade[1], "accountID", "grader");
        }
    }

    private static void loaded(Top10 top) throws Exception {
        until(() -> !top.pd.isShowing());
    }

    @Test
    public void showsTheBestPicturesFirst() throws Exception {
        Top10 top = Robolectric.setupActivity(Top10.class);
        loaded(top);
        // Sorted by average rating: alice 90, carl 80, bea 70.
        assertArrayEquals(new String[] {"alice", "carl", "bea"}, top.strArry);
        GridView grid = top.findViewById(R.id.grdTop10);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(top.bmTop[i]);
        }
    }

    @Test
    public void menuSortsByVotesOrRatingAndFiltersByGender() throws Exception {
        Top10 top = Robolectric.setupActivity(Top10.class);
        loaded(top);
        // Sort and gender filter combine: by votes bea 3, carl 2, alice 1; women keep the votes
        // order; rating then puts alice before bea; men leaves carl; both restores the rating
        // order.
        Object[][] steps = {
            {R.id.menu_votes, new String[] {"bea", "carl", "alice"}},
            {R.id.menu_women, new String[] {"bea", "alice"}},
            {R.id.menu_rating, new String[] {"alice", "bea"}},
            {R.id.menu_men, new String[] {"carl"}},
            {R.id.menu_both, new String[] {"alice", "carl", "bea"}},
        };
        for (Object[] step : steps) {
            shadowOf(top).clickMenuItem((Integer) step[0]);
            loaded(top);
            assertArrayEquals((String[]) step[1], top.strArry);
            assertEquals(((String[]) step[1]).length, ((GridView) top.findViewById(R.id.grdTop10)).getAdapter().getCount());
        }
    }
}
