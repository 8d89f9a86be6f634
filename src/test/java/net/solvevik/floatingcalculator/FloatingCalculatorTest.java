/*
 * Drives a started FloatingCalculator through its own views. Each test begins from launch(),
 * presses keys by view id, reads the display and the pending operand, and opens menu items by
 * title. Results are read after "=" and a one-second idle of the main looper. Services and
 * activities the calculator asks for are checked in Robolectric's record of started and stopped
 * components.
 */
package net.solvevik.floatingcalculator;

import static net.solvevik.floatingcalculator.StartApp.app;
import static net.solvevik.floatingcalculator.StartApp.launch;
import static net.solvevik.floatingcalculator.StartApp.stopIfStopped;
import static net.solvevik.floatingcalculator.StartApp.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.duy.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The calculator's jobs, with its own keys pressed as a user presses them. */
@RunWith(RobolectricTestRunner.class)
public class FloatingCalculatorTest {

    FloatingCalculator calculator;

    @Before
    public void start() {
        // Each test gets a freshly started calculator, with CheckPoint.Run reset by launch.
        calculator = launch();
    }

    void press(int... keys) {
        press(calculator, keys);
    }

    /** Presses the calculator's keys in turn. */
    static void press(FloatingCalculator calculator, int... keys) {
        for (int key : keys) {
            // performClick returns false when the view has no click listener, so the assert
            // catches a key that is not wired.
            assertTrue(calculator.viewGroup.findViewById(key).performClick());
        }
    }

    String display() {
        return calculator.result.getText().toString();
    }

    /** Presses "=" and lets its animation end; returns what the display shows. */
    String equal() {
        press(R.id.equal);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return display();
    }

    /** Opens the menu and taps the item with this title. */
    static void menu(FloatingCalculator calculator, String title) {
        // The popup is built on the anchor's click, so the latest popup is the one this click
        // opened.
        calculator.menuPop.performClick();
        Menu items = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < items.size(); i++) {
            if (items.getItem(i).getTitle().equals(title)) {
                assertTrue(items.performIdentifierAction(items.getItem(i).getItemId(), 0));
                return;
            }
        }
        // Reached only when no title matched, so a renamed item fails the test by name.
        fail("No menu item " + title);
    }

    @Test
    public void startShowsOverlayOnceAndFinishes() {
        // launch already started the calculator, so Run is set and its view is the only window.
        assertTrue(CheckPoint.Run);
        assertEquals(List.of(calculator.viewGroup), windows());
        // A second start while the overlay is up starts nothing.
        assertTrue(Robolectric.buildActivity(CheckPoint.class).create().get().isFinishing());
        // No service is queued: CheckPoint saw Run and skipped startService.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void startWithoutPermissionOpensOverlaySettings() {
        calculator.onDestroy(); // the overlay is gone, so only the permission holds the start back
        ShadowSettings.setCanDrawOverlays(false);
        CheckPoint checkPoint = Robolectric.buildActivity(CheckPoint.class).create().get();
        Intent asked = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.duy.calculator", asked.getDataString());
        assertTrue(checkPoint.isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void digitsAndDotAppendOnePointPerOperand() {
        press(R.id.dot, R.id.five, R.id.dot, R.id.two, R.id.plus, R.id.dot, R.id.dot, R.id.five);
        // The display separates operators with non-breaking spaces, replaced here to compare plain
        // text; a second dot in one operand is ignored, and a leading dot gets a 0.
        assertEquals("0.52 + 0.5", display().replace('\u00a0', ' '));
        // resultText holds only the operand being typed.
        assertEquals("0.5", calculator.resultText.getText().toString());
        assertEquals("1.02", equal());
    }

    @Test
    public void addAndSubtractChainCarriedValue() {
        press(R.id.two, R.id.plus, R.id.three, R.id.minus, R.id.one);
        // 2 + 3 - 1 evaluates left to right to 4.0.
        assertEquals("4.0", equal());
        // "=" commits the result: the next operator starts from it, digits are blocked till then.
        press(R.id.seven, R.id.plus, R.id.one, R.id.zero);
        // The seven is dropped, so this is 4.0 + 10 = 14.0.
        assertEquals("14.0", equal());
    }

    @Test
    public void multiplyAndDivideTakePrecedenceAndChain() {
        press(R.id.two, R.id.plus, R.id.three, R.id.multiply, R.id.four);
        // Multiplication binds first: 2 + 3 × 4 = 2 + 12 = 14.0.
        assertEquals("14.0", equal());
        // Continues from 14: 14 ÷ 2 ÷ 7 = 1.0.
        press(R.id.divide, R.id.two, R.id.divide, R.id.seven);
        assertEquals("1.0", equal());
        // 1 × 3 × 2 ÷ 0 follows double arithmetic and gives Infinity, not an error.
        press(R.id.multiply, R.id.three, R.id.multiply, R.id.two, R.id.divide, R.id.zero);
        assertEquals("Infinity", equal());
    }

    @Test
    public void equalWithoutResultDoesNothing() {
        press(R.id.nine);
        // With no operator, "=" leaves the typed number as it is.
        assertEquals("9", equal());
        press(R.id.plus);
        // A dangling operator also leaves the display unchanged.
        assertEquals("9 + ", equal().replace('\u00a0', ' '));
    }

    @Test
    public void clearDeletesOneCharacterAndLongPressResets() {
        // clear removes the trailing 4, leaving 12 + 3 = 15.0.
        press(R.id.one, R.id.two, R.id.plus, R.id.three, R.id.four, R.id.clear);
        assertEquals("12 + 3", display().replace('\u00a0', ' '));
        assertEquals("15.0", equal());
        assertTrue(calculator.clear.performLongClick());
        // A long press empties the display; "=" then shows nothing, and the next sum starts fresh.
        assertEquals("", display());
        assertEquals("", equal());
        press(R.id.two, R.id.multiply, R.id.three);
        assertEquals("6.0", equal());
    }

    @Test
    public void advancedPanelSlidesInAndOut() {
        assertEquals(View.GONE, calculator.advView.getVisibility());
        press(R.id.advFuncShow);
        assertEquals(View.VISIBLE, calculator.advView.getVisibility());
        press(R.id.advFuncHide);
        assertEquals(View.GONE, calculator.advView.getVisibility());
    }

    /** Each sequence of keys, then "=", and the result it shows; a long press clears between. */
    void assertResults(Object... keysAndResults) {
        // Arguments alternate: an int[] of key ids, then the expected double.
        for (int i = 0; i < keysAndResults.length; i += 2) {
            press((int[]) keysAndResults[i]);
            // Compares as doubles with a 1e-9 tolerance, since results such as π carry rounding.
            assertEquals((double) keysAndResults[i + 1], Double.parseDouble(equal()), 1e-9);
            // The long press makes each pair independent of the previous result.
            calculator.clear.performLongClick();
        }
    }

    @Test
    public void functionsAndConstantsCombineWithPendingOperator() {
        // Expected values: sin 30 = 0.5, so angles are degrees; 10 - log10 100 = 8; 50 % 20 = 10,
        // that is 20 percent of 50; 2 × √9 = 6; 8 ÷ √4 = 4; 2 × 3 × √4 × √9 = 36; 3 × 2^3 = 24,
        // with the power taken before the product; e and π act as operands on either side of an
        // operator.
        assertResults(
                new int[]{R.id.sin, R.id.three, R.id.zero}, 0.5,
                new int[]{R.id.one, R.id.zero, R.id.minus, R.id.log10, R.id.one, R.id.zero, R.id.zero}, 8.0,
                new int[]{R.id.five, R.id.zero, R.id.percent, R.id.two, R.id.zero}, 10.0,
                new int[]{R.id.two, R.id.multiply, R.id.sqrt, R.id.nine}, 6.0,
                new int[]{R.id.eight, R.id.divide, R.id.sqrt, R.id.four}, 4.0,
                new int[]{R.id.two, R.id.multiply, R.id.three, R.id.multiply, R.id.sqrt, R.id.four, R.id.multiply, R.id.sqrt, R.id.nine}, 36.0,
                new int[]{R.id.three, R.id.multiply, R.id.two, R.id.power, R.id.three}, 24.0,
                new int[]{R.id.one, R.id.plus, R.id.advFuncShow, R.id.e, R.id.divide, R.id.two}, 1 + Math.E / 2,
                new int[]{R.id.advFuncShow, R.id.pi, R.id.multiply, R.id.two}, 2 * Math.PI,
                new int[]{R.id.two, R.id.multiply, R.id.advFuncShow, R.id.pi}, 2 * Math.PI);
    }

    @Test
    public void moveHandleDragsWindow() {
        // These are the params the window was added with, read back to see the drag's effect.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) calculator.viewGroup.getLayoutParams();
        int x = params.x, y = params.y;
        calculator.move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        calculator.move.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        params = (WindowManager.LayoutParams) calculator.viewGroup.getLayoutParams();
        // The touch moved by (30, 20), from (10, 10) to (40, 30), and the window moved by the same
        // amount.
        assertEquals(x + 30, params.x);
        assertEquals(y + 20, params.y);
        // Without the mini setting, the window stays up past the right edge.
        calculator.move.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 30, 0));
        assertFalse(shadowOf(calculator).isStoppedBySelf());
    }

    @Test
    public void saveEquationWritesNamedFileOnlyWithResult() throws Exception {
        // The index file ".gxCalc" in app storage receives the name of the last saved file.
        File index = app().getFileStreamPath(".gxCalc");
        menu(calculator, "Save Equation");
        // There is no equation result yet, so saving writes nothing.
        assertFalse(index.exists());
        press(R.id.six, R.id.multiply, R.id.seven);
        menu(calculator, "Save Equation");
        String name = new String(Files.readAllBytes(index.toPath())).trim();
        // The name is "gxCalc_" followed by eight digits, an underscore and six digits.
        assertTrue(name, name.matches("gxCalc_\\d{8}_\\d{6}"));
        // The file holds the equation, "=", and the result on three lines.
        assertEquals("6 × 7\n=\n42.0", new String(Files.readAllBytes(app().getFileStreamPath(name).toPath())).replace('\u00a0', ' '));
        assertEquals("DONE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createShortcutBroadcastsInstallForCheckPoint() {
        menu(calculator, "Create Shortcut");
        Intent install = shadowOf(app()).getBroadcastIntents().get(0);
        // This is the launcher install broadcast, whose extra carries the intent the shortcut will
        // fire.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("floating_calculator", shortcut.getAction());
        assertEquals(CheckPoint.class.getName(), shortcut.getComponent().getClassName());
        // The shortcut's intent reaches CheckPoint through the manifest.
        assertEquals(CheckPoint.class.getName(), app().getPackageManager().resolveActivity(
                new Intent("floating_calculator").setPackage(app().getPackageName()), 0).activityInfo.name);
        assertEquals("Shortcut to Floating Calculator added to Home Screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeRemovesOverlayAndStopsBindServices() {
        menu(calculator, "Close");
        // Close stops the calculator itself, so the host's onDestroy removes the window and clears
        // Run.
        stopIfStopped(calculator);
        assertTrue(windows().isEmpty());
        assertFalse(CheckPoint.Run);
        assertEquals(BindServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
