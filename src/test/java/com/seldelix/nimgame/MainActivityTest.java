/*
 * Robolectric tests drive the Nim game's main activity through its real buttons and dialogs,
 * starting a fresh launcher activity before each test. Helpers read the board off the layout: pile
 * p has nims btnp_1 to btnp_(2p-1), and a pile's count is how many of them are visible, so a new
 * board reads 1, 3, 5, 7. Tests pick a mode with btnPC or btn2P, take nims, press btnMove to end a
 * turn, and check counts, enabled states, the Move label and the end-of-game dialog. leave() jumps
 * straight to an endgame by calling the activity's delete.
 */
package com.seldelix.nimgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt by launch() before every test, so no board state carries over between tests.
     */
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.seldelix.nimgame");
        // Resolves the activity that the package's launch intent names, so the cast fails if the
        // manifest's launcher is not a MainActivity; setup() runs it through create, start, resume
        // and visible, so the layout and options menu exist.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        activity = (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent)
                .setup().get();
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private Button nim(int pile, int k) {
        // Looks the id up by name: pile 3, nim 2 gives btn3_2.
        return button(activity.getResources().getIdentifier("btn" + pile + "_" + k, "id", activity.getPackageName()));
    }

    /** The nims of a pile (1 to 4) still shown, read off the layout. */
    private List<Button> shown(int pile) {
        List<Button> nims = new ArrayList<>();
        // Pile p holds 2p - 1 nims, so k is just 1 for pile 1 and runs 1 to 7 for pile 4.
        for (int k = 1; k < 2 * pile; k++) {
            Button nim = nim(pile, k);
            // Taken nims are hidden rather than removed, so only visible ones count.
            if (nim.getVisibility() == View.VISIBLE) {
                nims.add(nim);
            }
        }
        return nims;
    }

    private int[] piles() {
        int[] left = new int[4];
        for (int pile = 1; pile <= 4; pile++) {
            left[pile - 1] = shown(pile).size();
        }
        return left;
    }

    /** Asserts that the piles hold the given counts and that every nim shown has the given state. */
    private void assertBoard(boolean enabled, int... left) {
        assertArrayEquals(left, piles());
        for (int pile = 1; pile <= 4; pile++) {
            for (Button nim : shown(pile)) {
                assertEquals(enabled, nim.isEnabled());
            }
        }
    }

    /** Leaves the given counts in the piles through the activity's own delete(i, j). */
    private void leave(int... counts) {
        for (int i = 0; i < 4; i++) {
            // Stops once the pile shows no more than counts[i], or after seven calls; later tests
            // click a pile's highest-numbered nim after this, so they rely on delete leaving that
            // one.
            for (int j = 0; j < 7 && shown(i + 1).size() > counts[i]; j++) {
                activity.delete(i, j);
            }
        }
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An alert's message text sits in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks as a user does: only a shown, enabled view. */
    private void click(View view) {
        // checkedPerformClick throws when the view is hidden or disabled, so clicking a locked nim
        // or an idle Move button fails the test.
        shadowOf(view).checkedPerformClick();
    }

    private Button move() {
        return button(R.id.btnMove);
    }

    @Test
    public void opensWithMenuAndADisabledBoard() {
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Help", shadowOf(activity).getOptionsMenu().findItem(R.id.help).getTitle().toString());
        assertEquals("P1 vs PC", button(R.id.btnPC).getText().toString());
        assertEquals("P1 vs P2", button(R.id.btn2P).getText().toString());
        assertFalse(move().isEnabled());
        assertBoard(false, 1, 3, 5, 7);
    }

    @Test
    public void pcGameEnablesBoardAndLetsThePcMoveFirst() {
        click(button(R.id.btnPC));
        assertBoard(true, 1, 3, 5, 7);
        assertTrue(move().isEnabled());
        assertEquals("PC MOVE", move().getText().toString());
        // A zero XOR: the PC takes one nim and gives the board back.
        click(move());
        int[] left = piles();
        // 16 nims minus the one the PC took.
        assertEquals(15, left[0] + left[1] + left[2] + left[3]);
        assertBoard(true, left);
        // Move stays disabled until the player takes a nim.
        assertFalse(move().isEnabled());
    }

    @Test
    public void twoPlayerGameWaitsForANimBeforeTheMove() {
        click(button(R.id.btn2P));
        assertBoard(true, 1, 3, 5, 7);
        // The label names the player who gets the turn when Move is pressed.
        assertEquals("P2 MOVE", move().getText().toString());
        assertFalse(move().isEnabled());
    }

    @Test
    public void takingANimBlocksTheOtherPiles() {
        click(button(R.id.btn2P));
        click(nim(3, 2));
        click(nim(3, 4));
        // Two nims of the five in pile 3 go, leaving 5 - 2 = 3; that pile stays open while the
        // other piles lock until the turn is passed.
        assertEquals(View.INVISIBLE, nim(3, 2).getVisibility());
        assertTrue(move().isEnabled());
        assertTrue(nim(3, 1).isEnabled());
        assertFalse(nim(1, 1).isEnabled() || nim(2, 3).isEnabled() || nim(4, 7).isEnabled());
        assertEquals(3, piles()[2]);
    }

    @Test
    public void pcMoveLeavesAZeroXor() {
        click(button(R.id.btnPC));
        click(nim(1, 1));
        click(move());
        // With pile 1 emptied the board is 0, 3, 5, 7 with XOR 1; each move that zeroes it takes a
        // single nim (7 to 6, 5 to 4 or 3 to 2), hence 15 - 1 = 14.
        int[] left = piles();
        assertEquals(0, left[0] ^ left[1] ^ left[2] ^ left[3]);
        assertEquals(14, left[1] + left[2] + left[3]);
        assertBoard(true, left);
    }

    @Test
    public void pcEndgameLeavesAnOddNumberOfSingleNims() {
        click(button(R.id.btnPC));
        leave(0, 1, 0, 4);
        // From 0, 1, 0, 4 the PC empties pile 4, leaving one single nim for the player.
        click(move());
        assertBoard(true, 0, 1, 0, 0);

        // Pressing btnPC again must restore 1, 3, 5, 7, since leave only removes nims and pile 1
        // needs its nim back.
        click(button(R.id.btnPC));
        leave(1, 1, 0, 4);
        // From 1, 1, 0, 4 it again clears pile 4, leaving three single nims.
        click(move());
        assertBoard(true, 1, 1, 0, 1);
    }

    @Test
    public void passingTheTurnSwapsThePlayers() {
        click(button(R.id.btn2P));
        click(nim(4, 1));
        click(move());
        // After P1 passes, the label names P1 as next, Move waits for P2's nim, and the lock on
        // the other piles is lifted.
        assertEquals("P1 MOVE", move().getText().toString());
        assertFalse(move().isEnabled());
        assertBoard(true, 1, 3, 5, 6);
        click(nim(2, 1));
        click(move());
        assertEquals("P2 MOVE", move().getText().toString());
        assertBoard(true, 1, 2, 5, 6);
    }

    @Test
    public void whoeverTakesTheLastNimLoses() {
        click(button(R.id.btnPC));
        leave(0, 0, 1, 0);
        // Taking the last nim ends the game at once, with no Move press, and resets the board
        // disabled.
        click(nim(3, 5));
        assertEquals("You Lost!", dialogMessage());
        assertBoard(false, 1, 3, 5, 7);
        assertFalse(move().isEnabled());

        click(button(R.id.btnPC));
        leave(0, 0, 0, 1);
        // The PC is left only the last nim, so it loses.
        click(move());
        assertEquals("Player 1 Won!", dialogMessage());
        assertBoard(false, 1, 3, 5, 7);

        click(button(R.id.btn2P));
        leave(0, 1, 1, 0);
        // P1 takes pile 2's nim, so P2 must take the last one.
        click(nim(2, 3));
        click(move());
        click(nim(3, 5));
        assertEquals("Player 1 Won!", dialogMessage());

        click(button(R.id.btn2P));
        leave(0, 1, 1, 1);
        // P1, P2 and P1 again each take a single nim, so P1 takes the last.
        click(nim(2, 3));
        click(move());
        click(nim(3, 5));
        click(move());
        click(nim(4, 7));
        assertEquals("Player 2 Won!", dialogMessage());
        assertBoard(false, 1, 3, 5, 7);
    }

    @Test
    public void helpShowsTheRules() {
        // True means the help item was found and its action ran.
        assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.help, 0));
        assertTrue(dialogMessage().startsWith("REGOLE DEL GIOCO"));
    }
}
