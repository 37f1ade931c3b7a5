/*
 * Checks the grading screen against the web service. It covers slider grading and the grade shown
 * back, the letter bounds of Grader.letterGrade, dropping repeated low grades, gender and age
 * filters, match requests and reports. Most tests upload a picture as one account and grade it as
 * another. openAs and loaded wait for the background load before the screen is used.
 */
package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GraderTest extends AppTest {

    private static Grader openAs(String id) throws Exception {
        account(id);
        Grader grader = Robolectric.setupActivity(Grader.class);
        loaded(grader);
        return grader;
    }

    private static void loaded(Grader grader) throws Exception {
        // The screen counts as loaded once a picture id is known and the progress dialog is gone.
        until(() -> grader.currID != null && !grader.pd.isShowing());
    }

    @Test
    public void slidingGradesThePictureAndShowsItsActualGrade() throws Exception {
        upload("alice", R.id.radio_female, R.id.radio_25);
        Grader grader = openAs("bob");
        assertEquals("alice", grader.currID);
        assertNotNull(grader.bmPic);

        SeekBar slider = grader.findViewById(R.id.SeekBar01);
        assertEquals(100, slider.getMax());
        // released where it stands, before any move: the grade is the slider's place (F, too low to be sent)
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertTrue(shadowOf(grader.pd).getMessage().toString().startsWith("You Graded: F\n"));
        loaded(grader);

        slider.setProgress(80);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // No grade has reached the uploaded picture yet, so its actual grade shows the no-grades
        // text with a count of 0.
        assertTrue(shadowOf(grader.pd).getMessage().toString().startsWith(
            "You Graded: B+\n\n Actual Grade: No grades yet!\nBased on 0 grades.\n"));
        loaded(grader);
        // The service reply reads id, gender, total and count joined by "||"; one grade of 80
        // gives total 80 and count 1.
        until(() -> "alice||F||80||1".equals(call("GetRandom", "gender", "F", "age", "25")));

        slider.setProgress(40);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // The actual grade reflects only the earlier 80, which falls in B+, and is based on 1
        // grade; the new 40 is not yet in the figure shown.
        assertTrue(shadowOf(grader.pd).getMessage().toString().startsWith(
            "You Graded: C-\n\n Actual Grade: B+\nBased on 1 grades.\n"));
        loaded(grader);
        // 80 plus 40 makes a total of 120 over 2 grades.
        until(() -> "alice||F||120||2".equals(call("GetRandom", "gender", "F", "age", "25")));
    }

    @Test
    public void letterGradeBounds() {
        String[][] bounds = {{"100", "A+"}, {"95", "A+"}, {"94", "A"}, {"90", "A"}, {"89", "A-"}, {"84", "A-"},
            {"83", "B+"}, {"78", "B+"}, {"77", "B"}, {"67", "B"}, {"66", "B-"}, {"61", "B-"}, {"60", "C+"},
            {"55", "C+"}, {"54", "C"}, {"46", "C"}, {"45", "C-"}, {"40", "C-"}, {"39", "D+"}, {"32", "D+"},
            {"31", "D"}, {"22", "D"}, {"21", "D-"}, {"15", "D-"}, {"14", "F"}, {"0", "F"}};
        for (String[] bound : bounds) {
            // Each pair checks one edge of a band with a count of 1, so the score is the average
            // itself; for example, 95 is the lowest A+ and 94 the highest A.
            assertEquals(bound[0], bound[1], Grader.letterGrade(bound[0], "1"));
        }
        // 159 over 2 grades averages 79.5, inside B+ (78 to 83), so the total is divided by the
        // count.
        assertEquals("B+", Grader.letterGrade("159", "2"));
        // A count of zero gives the no-grades text.
        assertEquals("No grades yet!", Grader.letterGrade("0", "0"));
    }

    @Test
    public void afterThreeLowGradesAFourthLowOneIsNotSent() throws Exception {
        upload("alice", R.id.radio_female, R.id.radio_25);
        Grader grader = openAs("bob");
        int[] grades = {70, 10, 10, 10, 10, 60, 65};
        for (int grade : grades) {
            grader.sendGrade(grade);
        }
        // 70 and 65 are above 60; the three 10s after 70 follow grades that are not all low; the fourth 10 and 60 are not sent
        until(() -> "5".equals(call("MyVotes", "accountID", "bob")));
        // The total of 165 is 70 + 10 + 10 + 10 + 65, the five grades that were sent.
        assertEquals("alice||F||165||5", call("GetRandom", "gender", "%", "age", "%"));
    }

    @Test
    public void genderAndAgeChoicesOnlyBringMatchingPictures() throws Exception {
        upload("alice", R.id.radio_female, R.id.radio_25);
        upload("carl", R.id.radio_male, R.id.radio_40);
        upload("dave", R.id.radio_male, R.id.radio_18);
        Grader grader = openAs("bob");

        grader.findViewById(R.id.btnGender).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("Female", ((TextView) grader.findViewById(R.id.txtSex)).getText().toString());
        // Six draws in a row must each bring the picture uploaded as female and 25, the only one
        // matching the chosen gender.
        for (int i = 0; i < 6; i++) {
            loaded(grader);
            assertEquals("alice", grader.currID);
            grader.getNext();
        }
        loaded(grader);

        shadowOf(grader).clickMenuItem(R.id.menu_gender);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        loaded(grader);
        shadowOf(grader).clickMenuItem(R.id.menu_age);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertEquals("40+", ((TextView) grader.findViewById(R.id.txtAge)).getText().toString());
        // After gender item 1 and age item 4 ("40+"), every draw must bring the one picture
        // uploaded with radio_40.
        for (int i = 0; i < 6; i++) {
            loaded(grader);
            assertEquals("carl", grader.currID);
            grader.getNext();
        }
        loaded(grader);
        // The chosen age is kept in the "speedG" preferences under "AGE".
        assertEquals("40+", grader.getSharedPreferences("speedG", 0).getString("AGE", ""));
    }

    private static void sayYes(Grader grader) throws Exception {
        Dialog meet = ShadowDialog.getLatestDialog();
        assertEquals("Would you like to match this person?\n", ((TextView) meet.findViewById(R.id.txtCustom)).getText().toString());
        // Clearing the toast record keeps an earlier "saved" toast from satisfying the wait below.
        ShadowToast.reset();
        meet.findViewById(R.id.btnCustom).performClick();
        until(() -> "Match request saved...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alice", call("MyMatches", "accountID", "bob", "sequence", 0, "type", "pending"));
        // Deleting the pending request lets the next sayYes find a single pending match again.
        call("DeleteMyRequest", "accountID", "bob", "matcherID", "alice");
    }

    @Test
    public void meetMeFromButtonPictureAndMenuRecordsAMatchRequest() throws Exception {
        upload("alice", R.id.radio_female, R.id.radio_25);
        Grader grader = openAs("bob");
        // The button, a tap on the picture and the menu item each open the same confirm dialog.
        grader.findViewById(R.id.btnMeet).performClick();
        sayYes(grader);
        grader.findViewById(R.id.ImageView01).performClick();
        sayYes(grader);
        shadowOf(grader).clickMenuItem(R.id.match_pic);
        sayYes(grader);

        // a request that could not be sent is not told as saved
        service.stop();
        grader.findViewById(R.id.btnMeet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCustom).performClick();
        toast("Match Error: ");
    }

    @Test
    public void reportStoresItAndHowToExplains() throws Exception {
        upload("alice", R.id.radio_female, R.id.radio_25);
        Grader grader = openAs("bob");
        shadowOf(grader).clickMenuItem(R.id.rpt_nudity);
        // The test lets the screen settle after each report before sending the next.
        loaded(grader);
        shadowOf(grader).clickMenuItem(R.id.rpt_copy);
        loaded(grader);
        // Reports reach the service in the background, so their count is polled for.
        until(() -> service.reports("alice").size() == 2);
        assertTrue(service.reports("alice").containsAll(java.util.Arrays.asList("nudity", "copyright")));

        shadowOf(grader).clickMenuItem(R.id.grade_howto);
        assertEquals("How This Works", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
