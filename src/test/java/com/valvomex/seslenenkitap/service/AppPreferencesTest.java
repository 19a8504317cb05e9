/*
 * Checks that AppPreferences stores a login in the app's default shared preferences without the
 * email, password or member key in plain text, and that a new instance reads it back into the
 * static CurrentUser fields.
 */
package com.valvomex.seslenenkitap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void storedLoginIsEncryptedAndReadByANewInstance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppPreferences(app).SaveLoginInfoToLocal("ada@example.com", "gizli1", "anahtar-42", 1001, true);
        // Clearing the static fields first means the asserts below can pass only if
        // ReadLoginInfoFromLocal restores them from the file.
        AppPreferences.CurrentUserEmail = AppPreferences.CurrentUserPassword = AppPreferences.CurrentUserMemberKey = "";
        AppPreferences.CurrentUserMemberId = 0;
        AppPreferences.HaveAddress = false;

        // Reads the raw XML that the preferences are written to.
        String file = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()));
        // The key name must be present, so this is the file that was written; only the values are
        // expected to be unreadable.
        assertTrue(file.contains("CurrentUserPassword"));
        for (String plain : new String[] {"ada@example.com", "gizli1", "anahtar-42"})
            assertFalse(plain, file.contains(plain));

        assertTrue(new AppPreferences(app).ReadLoginInfoFromLocal());
        assertEquals("ada@example.com", AppPreferences.CurrentUserEmail);
        assertEquals("gizli1", AppPreferences.CurrentUserPassword);
        assertEquals("anahtar-42", AppPreferences.CurrentUserMemberKey);
        assertEquals(1001, AppPreferences.CurrentUserMemberId);
        assertTrue(AppPreferences.HaveAddress);
    }
}
