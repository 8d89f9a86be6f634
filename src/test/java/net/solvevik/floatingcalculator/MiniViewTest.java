/*
 * Follows the calculator into the mini view and back. minimized and restored each finish the
 * host's part of a self-stop and of the next start, then check which of the two windows is shown.
 * The tests use them to carry a result through, and to turn on mini mode in the settings screen
 * before a drag of the move handle minimizes.
 */
package net.solvevik.floatingcalculator;

import static net.solvevik.floatingcalculator.FloatingCalculatorTest.menu;
import static net.solvevik.floatingcalculator.FloatingCalculatorTest.press;
import static net.solvevik.floatingcalculator.StartApp.app;
import static net.solvevik.floatingcalculator.StartApp.launch;
import static net.solvevik.floatingcalculator.StartApp.startNext;
import static net.solvevik.floatingcalculator.StartApp.stopIfStopped;
import static net.solvevik.floatingcalculator.StartApp.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.duy.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Minimize, restore and the settings screen, from the calculator's menu and move handle. */
@RunWith(RobolectricTestRunner.class)
public class MiniViewTest {

    /** The calculator stops itself and the host starts the mini view that it asked for. */
    static MiniView minimized(FloatingCalculator calculator) {
        stopIfStopped(calculator);
        MiniView mini = startNext(MiniView.class);
        // The mini view's window is added, and the calculator's is removed by its onDestroy.
        assertTrue(windows().contains(mini.miniView));
        assertFalse(windows().contains(calculator.viewGroup));
        return mini;
    }

    /** A tap on the mini view brings the calculator back. */
    static FloatingCalculator restored(MiniView mini) {
        assertTrue(mini.miniView.performClick());
        stopIfStopped(mini);
        FloatingCalculator calculator = startNext(FloatingCalculator.class);
        assertTrue(windows().contains(calculator.viewGroup));
        assertFalse(windows().contains(mini.miniView));
        return calculator;
    }

    @Test
    public void minimizeAndRestoreKeepResult() {
        FloatingCalculator calculator = launch();
        press(calculator, R.id.six, R.id.multiply, R.id.seven);
        menu(calculator, "Minimize");
        FloatingCalculator back = restored(minimized(calculator));
        // 6 × 7 was never committed with "=", yet the calculator comes back showing 42.0 and
        // holding it in RESULT.
        assertEquals("42.0", back.result.getText().toString());
        assertEquals(42.0, back.RESULT, 0);
    }

    @Test
    public void settingsStoreMiniModeAndDragPastEdgeMinimizes() {
        FloatingCalculator calculator = launch();
        menu(calculator, "Settings");
        // The Settings item starts SettingDialogue; the test reuses that intent to build the
        // activity.
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingDialogue.class.getName(), settings.getComponent().getClassName());
        // Opening settings also minimizes the calculator.
        MiniView mini = minimized(calculator);

        CompoundButton miniMode = Robolectric.buildActivity(SettingDialogue.class, settings).setup().get().findViewById(R.id.mini);
        assertFalse(miniMode.isChecked());
        miniMode.performClick();
        assertTrue(app().getSharedPreferences("MiniStatus", Context.MODE_PRIVATE).getBoolean("mini", false));
        // A second, new activity reads the stored value back, so the switch state comes from
        // preferences, not from the first instance.
        miniMode = Robolectric.buildActivity(SettingDialogue.class, settings).setup().get().findViewById(R.id.mini);
        assertTrue(miniMode.isChecked());

        calculator = restored(mini);
        calculator.move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // With mini mode on, a drag of 40 px to x 50 still keeps the calculator running.
        calculator.move.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 10, 0));
        assertFalse(shadowOf(calculator).isStoppedBySelf());
        // Moving on to x 100, 90 px from the touch-down, makes the calculator stop itself and
        // start the mini view.
        calculator.move.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
        minimized(calculator);
    }
}
