/*
 * Checks when CustomPinEditTextView calls its listener. At the default length, digits fed through
 * setText and append are reported once per full entry, and again only after clearPin. With the
 * length set to 6, the OnInputSubmittedListener form receives the PIN.
 */
package com.symerex.client.connect.core.parental;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A PIN is reported once when its last digit is typed, and again only after a new entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomPinEditTextViewTest {

    @Test
    public void fullPinIsReportedOnceUntilCleared() {
        CustomPinEditTextView view = new CustomPinEditTextView(RuntimeEnvironment.getApplication());
        List<String> pins = new ArrayList<>();
        // The cast chooses which listener type the method reference implements.
        view.setOnPinEnteredListener((CustomPinEditTextView.OnPinEnteredListener) pins::add);

        view.setText("12");
        view.append("3");
        // "12" plus "3" is three digits, so nothing has been reported yet.
        assertEquals(0, pins.size());
        view.append("4");
        view.append("5");
        // The fourth digit completes the PIN at the default length and reports "1234". The fifth
        // digit neither reports again nor produces "12345".
        assertEquals(List.of("1234"), pins);

        // clearPin resets the entry, so the next full PIN is reported even though one was reported
        // before.
        view.clearPin();
        view.setText("9876");
        assertEquals(List.of("1234", "9876"), pins);
    }

    @Test
    public void submittedListenerGetsThePinToo() {
        CustomPinEditTextView view = new CustomPinEditTextView(RuntimeEnvironment.getApplication());
        List<String> pins = new ArrayList<>();
        // The length is set before any text, so four digits no longer complete a PIN.
        view.setPinLength(6);
        view.setOnPinEnteredListener(new CustomPinEditTextView.OnInputSubmittedListener() {
            @Override
            public void onInputSubmitted(String pin) {
                pins.add(pin);
            }
        });

        view.setText("1234");
        assertEquals(0, pins.size());
        view.setText("123456");
        assertEquals(List.of("123456"), pins);
    }
}
