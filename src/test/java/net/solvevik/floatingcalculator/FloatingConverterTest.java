/*
 * Opens the converter the way a user does, through the calculator's "Units Converter" menu item,
 * then changes the value and the spinners and reads the converted text.
 */
package net.solvevik.floatingcalculator;

import static net.solvevik.floatingcalculator.FloatingCalculatorTest.menu;
import static net.solvevik.floatingcalculator.StartApp.launch;
import static net.solvevik.floatingcalculator.StartApp.startNext;
import static net.solvevik.floatingcalculator.StartApp.stopIfStopped;
import static net.solvevik.floatingcalculator.StartApp.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The units converter, opened from the calculator's menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatingConverterTest {

    FloatingConverter converter;

    @Before
    public void open() {
        FloatingCalculator calculator = launch();
        menu(calculator, "Units Converter");
        // The menu item stops the calculator, so its window is gone before the converter's is
        // checked as the only one.
        stopIfStopped(calculator);
        converter = startNext(FloatingConverter.class);
        assertEquals(List.of(converter.viewGroup), windows());
        // Runs the spinners' posted selection callbacks, so factors are loaded before a test
        // types.
        ShadowLooper.idleMainLooper();
    }

    void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                // Spinner selection callbacks are posted, so the idle below is what runs convert.
                spinner.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    String converted() {
        return converter.converted.getText().toString();
    }

    @Test
    public void convertsTypedValueBetweenUnitsOfBothKinds() {
        converter.value.setText("1500");
        choose(converter.to, "km");
        // 1500 of the first length unit becomes 1.5 km.
        assertEquals("1.5", converted());
        choose(converter.kind, "Mass");
        // Switching kind lists mass units in both spinners, both at the same position, so the
        // value is unchanged.
        assertEquals("1500.0", converted());
        choose(converter.to, "lb");
        converter.value.setText("2");
        // 2 of the first mass unit is about 4.409 lb.
        assertEquals(4.409, Double.parseDouble(converted()), 0.001);
        converter.value.setText("-");
        // A bare "-" does not parse, so the result is cleared.
        assertEquals("", converted());
    }

    @Test
    public void closeKeyBringsCalculatorBack() {
        assertTrue(converter.close.performClick());
        stopIfStopped(converter);
        // startNext idles 300 ms, past the 250 ms delay before the calculator is started again.
        FloatingCalculator calculator = startNext(FloatingCalculator.class);
        assertEquals(List.of(calculator.viewGroup), windows());
    }
}
