/*
 * Checks the account screen against the web service. It covers the vote totals and average shown
 * after grading, the texts for an account with no votes and for an unreachable service, and the
 * email flow from invalid input through saving to reopening. open makes the device the given
 * account and waits for the screen's progress dialog to close.
 */
package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    private static Account open(String id) throws Exception {
        account(id);
        Account account = Robolectric.setupActivity(Account.class);
        // The figures load in the background, so reading the views before the dialog closes could
        // see them before they arrive.
        until(() -> !account.pd.isShowing());
        return account;
    }

    @Test
    public void showsVotesDaysAndTheGradeOfTheGradesGiven() throws Exception {
        upload("alice", R.id.radio_female, R.id.radio_25);
        account("bob");
        Grader grader = Robolectric.setupActivity(Grader.class);
        until(() -> grader.currID != null && !grader.pd.isShowing());
        grader.sendGrade(80);
        grader.sendGrade(90);
        grader.sendGrade(88);
        // Grades are sent in the background, so the test waits until the service counts all three
        // before opening the account screen.
        until(() -> "3".equals(call("MyVotes", "accountID", "bob")));

        Account account = open("bob");
        assertEquals("Total Votes Cast: 3", text(account, R.id.tvVotes));
        assertEquals("Total Vote Days: 1\nAverage per day: 3", text(account, R.id.tvVoteDays));
        // The three grades sum to 258, an average of 86, which the letter bounds in GraderTest
        // place in A- (84 to 89).
        assertEquals("Total Cast Votes Average: A-\nYou are very accepting of most people.", text(account, R.id.tvVotesAvg));
        assertEquals("Email: None", text(account, R.id.tvAcctEmail));
        assertEquals("Add Email", text(account, R.id.btnEmail));

        Account newcomer = open("newcomer");
        assertEquals("Total Votes Cast: 0", text(newcomer, R.id.tvVotes));
        assertEquals("You haven't started grading yet.", text(newcomer, R.id.tvVoteDays));

        // the service can't be reached: the screen says so and its dialog goes
        service.stop();
        assertEquals("Profile Download Failed", text(open("bob"), R.id.tvVotes));
    }

    @Test
    public void emailIsCheckedThenSavedAndKeptOnFile() throws Exception {
        Account account = open("bob");
        Button email = account.findViewById(R.id.btnEmail);
        EditText field = account.findViewById(R.id.etEmail);
        // The email field starts hidden; the first click only reveals it and saves nothing.
        assertEquals(View.GONE, field.getVisibility());
        email.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("Save Email", email.getText().toString());

        field.setText("bob@nowhere");
        email.performClick();
        assertEquals("Invalid Email Address - Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals("Save Email", email.getText().toString());
        // The rejected address must not reach the service, so the stored email stays empty.
        assertEquals("", call("GetEmail", "accountID", "bob"));

        field.setText("bob.smith@example.com");
        email.performClick();
        assertEquals("Email Saved - Thank You", ShadowToast.getTextOfLatestToast());
        assertEquals("Change Email", email.getText().toString());
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.tvAcctEmail).getVisibility());
        assertEquals("Email: On File", text(account, R.id.tvAcctEmail));
        // Saving happens off the UI thread, so the stored value is polled for rather than read
        // once.
        until(() -> "bob.smith@example.com".equals(call("GetEmail", "accountID", "bob")));

        Account reopened = open("bob");
        assertEquals("Email: On File", text(reopened, R.id.tvAcctEmail));
        assertEquals("Change Email", text(reopened, R.id.btnEmail));

        // short local parts, plus signs, inner hyphens and long top-level domains are addresses too
        for (String valid : new String[] {"al@x.co", "b@x.co", "mary-jo+news@example.museum"}) {
            assertTrue(valid, account.isValidEmailAddress(valid));
        }
        for (String invalid : new String[] {"bob.@x.com", "@x.com", "bob@x.c", "bob smith@x.com"}) {
            // Rejected: a dot just before the at sign, an empty local part, a one-letter top-level
            // domain and a space.
            assertFalse(invalid, account.isValidEmailAddress(invalid));
        }
    }
}
