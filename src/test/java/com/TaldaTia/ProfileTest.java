/*
 * Tests the photo profile and grading path. An account uploads a picture with gender and age,
 * another account is handed it by Grader and grades it, and the owner's profile then shows the
 * grade. A second test checks the order of the submit checks (picture, then gender, then age) and
 * that Reset clears all three, so nothing is uploaded.
 */
package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    @Test
    public void submittedPhotoIsGradedByOthersAndShowsItsGrade() throws Exception {
        Profile mine = upload("alice", R.id.radio_male, R.id.radio_25);
        assertEquals("Picture submitted. Other members can now grade it.\n\nYour Grade: No grades yet!\nBased on 0 grades.",
            mine.txtResp.getText().toString());
        // The uploaded picture is now offered to graders asking for male, age 25, with alice's ID
        // first in the answer.
        assertEquals("alice||M||0||0", call("GetRandom", "gender", "M", "age", "25"));

        account("bob");
        Grader grader = Robolectric.setupActivity(Grader.class);
        // Grader is ready when it has an ID and its progress dialog is closed; it must offer
        // alice, the only picture.
        until(() -> grader.currID != null && !grader.pd.isShowing());
        assertEquals("alice", grader.currID);
        assertNotNull(grader.bmPic);
        // A grade of 92 is recorded as one vote by bob and shows on alice's profile as "A" based
        // on 1 grade.
        grader.sendGrade(92);
        until(() -> "1".equals(call("MyVotes", "accountID", "bob")));

        account("alice");
        Profile again = Robolectric.setupActivity(Profile.class);
        until(() -> !again.pd.isShowing());
        assertEquals("Your Grade: A\nBased on 1 grades.", again.txtResp.getText().toString());
    }

    @Test
    public void submitSaysWhatIsMissingAndSendsNothing() throws Exception {
        account("alice");
        Profile profile = Robolectric.setupActivity(Profile.class);
        until(() -> !profile.pd.isShowing());
        profile.findViewById(R.id.BtnSubmit).performClick();
        assertEquals("Please take a picture first.", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.BtnPicture).performClick();
        // The camera result is imitated with a 60 by 80 bitmap in the "data" extra.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent().putExtra("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
        profile.findViewById(R.id.BtnSubmit).performClick();
        assertEquals("Please choose your gender.", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.radio_female).performClick();
        profile.findViewById(R.id.BtnSubmit).performClick();
        assertEquals("Please choose your age.", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.radio_33).performClick();
        // Reset drops the picture and clears both radio groups to -1, so submit asks for a picture
        // again.
        profile.findViewById(R.id.BtnReset).performClick();
        profile.findViewById(R.id.BtnSubmit).performClick();
        assertEquals("Please take a picture first.", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, profile.rgSex.getCheckedRadioButtonId());
        assertEquals(-1, profile.rgAge.getCheckedRadioButtonId());
        // Asking with "%" for both gender and age still returns an empty answer, so none of the
        // attempts uploaded anything.
        assertEquals("", call("GetRandom", "gender", "%", "age", "%"));
    }
}
