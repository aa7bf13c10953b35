/*
 * Opens Main2Activity with a member's extras and checks that home_screen fills content_frame with
 * its title and the member's name as subtitle. It then checks that the change-password menu item
 * swaps in change_password with its own title.
 */
package com.example.SocietyMgmtSystemApp;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Main2ActivityTest extends AppTestBase {

    @Test
    public void showsHomeScreenAndMemberNameAndChangePasswordFromTheMenu() {
        Intent intent = new Intent().putExtra("Username", "1001").putExtra("Custname", "Asha Rao");
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        // The fragment commit takes effect only once the main looper is idled.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof home_screen);
        assertEquals("Welcome to Society Mgmt App", activity.getTitle().toString());
        assertEquals("Asha Rao", activity.getSupportActionBar().getSubtitle());

        shadowOf(activity).clickMenuItem(R.id.nav_change_password);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof change_password);
        assertEquals("Change Password Section", activity.getTitle().toString());
    }
}
