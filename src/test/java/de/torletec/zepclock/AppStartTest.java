/*
 * Starts MainActivity on a fresh Robolectric application and checks that the first screen is the
 * connect form: the app title, a ConnectFragment in the content container, and the address field,
 * code field and connect button.
 */
package de.torletec.zepclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import de.torletec.zepclock.view.MainActivity;
import de.torletec.zepclock.view.connect.ConnectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void unconnectedAppShowsConnectScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("ZEP Clock", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment) instanceof ConnectFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edtZepName).getVisibility());
        // isShown also requires every parent to be visible, which is stricter than the visibility
        // check on the address field.
        assertTrue(activity.findViewById(R.id.edtPinCode).isShown());
        assertTrue(activity.findViewById(R.id.btnConnect).isShown());
    }
}
