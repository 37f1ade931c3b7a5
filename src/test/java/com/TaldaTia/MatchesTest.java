/*
 * Tests the match screens against the service that the test base reaches through call. A seeding
 * step files five MatchMe requests before each test. Each test then signs in as bob, opens
 * MatchMenu or the Matches grid of one type, taps the first picture and presses a button in the
 * dialog that opens. Results are checked afterwards by asking MyMatches for each account's lists,
 * so the screens and the service must agree. The Matches activity is kept in a field because the
 * tests wait on its progress dialog after each button press.
 */
package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MatchesTest extends AppTest {

    @Before
    public void matchRequests() {
        // Each pair asks from the first account to the second. For bob, alice becomes a double
        // match because both ask, carl and dave become incoming requests, and erin becomes a sent
        // request, so the menu counts read 1, 2 and 1.
        String[][] asks = {{"bob", "alice"}, {"alice", "bob"}, {"carl", "bob"}, {"dave", "bob"}, {"bob", "erin"}};
        for (String[] ask : asks) {
            call("MatchMe", "accountID", ask[0], "matchID", ask[1]);
        }
    }

    private static String ids(String account, String type) {
        // Gives the account IDs of one list type joined by commas, such as "alice,carl", or an
        // empty string when that list is empty.
        return call("MyMatches", "accountID", account, "sequence", 0, "type", type);
    }

    private Matches matches;

    /** Opens the grid of one type as bob and taps its first picture. */
    private Dialog tapFirst(String type, String title) throws Exception {
        account("bob");
        // The list type travels in the "messageID" extra, not a message ID, and the title check
        // proves the screen picked the right list.
        matches = Robolectric.buildActivity(Matches.class, new Intent().putExtra("messageID", type)).setup().get();
        assertEquals(title, ((TextView) matches.findViewById(R.id.tvMatchTitle)).getText().toString());
        GridView grid = matches.findViewById(R.id.grdMatch);
        // A grid's adapter is null until its list has been set, so clicking earlier would fail.
        until(() -> grid.getAdapter() != null);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static String button(Dialog dialog, int id) {
        return ((Button) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the match menu and waits for its counts. */
    private static MatchMenu menu() throws Exception {
        MatchMenu menu = Robolectric.setupActivity(MatchMenu.class);
        // The sent-requests label gains its closing parenthesis only once its count is filled in.
        until(() -> text(menu, R.id.btnPending).endsWith(")"));
        return menu;
    }

    @Test
    public void matchMenuCountsEachTypeAndOpensOnlyThoseWithMatches() throws Exception {
        account("bob");
        MatchMenu menu = menu();
        assertEquals("My Double Matches (1)", ((Button) menu.findViewById(R.id.btnDouble)).getText().toString());
        assertEquals("Match Requests (2)", ((Button) menu.findViewById(R.id.btnRequests)).getText().toString());
        assertEquals("My Sent Requests (1)", ((Button) menu.findViewById(R.id.btnPending)).getText().toString());
        int[] buttons = {R.id.btnDouble, R.id.btnRequests, R.id.btnPending};
        String[] types = {"doubles", "requests", "pending"};
        // Each button opens Matches with its own type name, in the same order as the buttons
        // array.
        for (int i = 0; i < 3; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent open = shadowOf(menu).getNextStartedActivity();
            assertEquals(Matches.class.getName(), open.getComponent().getClassName());
            assertEquals(types[i], open.getStringExtra("messageID"));
        }

        // An account with no matches gets a toast for each button, and no activity is started.
        account("loner");
        MatchMenu empty = menu();
        String[] toasts = {"You have no double matches to view at this time.", "You have no match requests to view at this time.",
            "You have no sent requests this time."};
        for (int i = 0; i < 3; i++) {
            empty.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(empty).getNextStartedActivity());
        }
    }

    @Test
    public void acceptingARequestMakesADoubleMatchAndRejectingRemovesIt() throws Exception {
        Dialog request = tapFirst("requests", "Match Requests");
        assertEquals("Match Request #1", shadowOf(request).getTitle().toString());
        assertEquals("Accept Match", button(request, R.id.btnCustom));
        request.findViewById(R.id.btnCustom).performClick();
        // The progress dialog hides once the server call has finished, so the lists are only read
        // after that.
        until(() -> !matches.pd.isShowing());
        // Accepting the first request, carl, makes carl a double match for both accounts and
        // leaves dave as the only request.
        assertEquals("alice,carl", ids("bob", "doubles"));
        assertEquals("bob", ids("carl", "doubles"));
        assertEquals("dave", ids("bob", "requests"));

        // With carl accepted, the first request is now dave.
        request = tapFirst("requests", "Match Requests");
        assertEquals("Reject Match", button(request, R.id.btnCustom2));
        request.findViewById(R.id.btnCustom2).performClick();
        until(() -> !matches.pd.isShowing());
        // Rejecting clears the request at both ends: from bob's requests and from dave's sent
        // list.
        assertEquals("", ids("bob", "requests"));
        assertEquals("", ids("dave", "pending"));
        assertEquals("alice,carl", ids("bob", "doubles"));
        // the last request gone, the grid shows none
        assertEquals(0, ((GridView) matches.findViewById(R.id.grdMatch)).getAdapter().getCount());
    }

    @Test
    public void takingBackASentRequestRemovesIt() throws Exception {
        Dialog pending = tapFirst("pending", "My Pending Requests");
        assertEquals("Pending Request #1", shadowOf(pending).getTitle().toString());
        assertEquals("Take Back Request", button(pending, R.id.btnCustom));
        pending.findViewById(R.id.btnCustom).performClick();
        until(() -> !matches.pd.isShowing());
        assertEquals("", ids("bob", "pending"));
        assertEquals("", ids("erin", "requests"));
    }

    @Test
    public void messagingADoubleMatchNeedsAPaidAccount() throws Exception {
        Dialog match = tapFirst("doubles", "My Double Matches");
        assertEquals("Double Match #1", shadowOf(match).getTitle().toString());
        assertEquals("Message Me", button(match, R.id.btnCustom));
        // A free account gets the upgrade toast, and the list of double matches is left as it was.
        match.findViewById(R.id.btnCustom).performClick();
        assertEquals("Please upgrade to 'Example App Pro' to message matches.", ShadowToast.getTextOfLatestToast());
        assertEquals("alice", ids("bob", "doubles"));
    }
}
