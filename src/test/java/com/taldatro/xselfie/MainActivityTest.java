/*
 * Tests MainActivity's tabs, its back handling on the profile tab, and push registration at
 * startup. The profile fragment's state goes from 0 (own profile) to 1 (search results) to 2
 * (another user's profile), and each back press steps one state down until the next one finishes
 * the activity. The registration tests read regId and appVersion from the shared preferences to
 * check when registration runs.
 */
package com.taldatro.xselfie;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.taldatro.xselfie.fragments.ChallengeFragment;
import com.taldatro.xselfie.fragments.DiscoverFragment;
import com.taldatro.xselfie.fragments.ProfileFragment;
import com.taldatro.xselfie.fragments.TimelineFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void fourTabsAndBackStepsProfileFromOtherUserToSearchToOwn() throws Exception {
        // Anna is only created so the search below has a match; Tester is signed in after her.
        signIn("Anna");
        signIn("Tester");
        MainActivity main = startMain();
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        List<String> labels = List.of("Discover", "Timeline", "Challenge", "Profile");
        List<Class<?>> fragments = List.of(DiscoverFragment.class, TimelineFragment.class,
                ChallengeFragment.class, ProfileFragment.class);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            View tab = tabs.getChildTabViewAt(i);
            assertEquals(labels.get(i), ((TextView) tab.findViewById(R.id.tab_text)).getText().toString());
            tab.performClick();
            // Tab switches are committed asynchronously, so they are flushed before the fragment
            // is looked up by its tab label.
            main.getSupportFragmentManager().executePendingTransactions();
            assertTrue(fragments.get(i).isInstance(main.getSupportFragmentManager().findFragmentByTag(labels.get(i))));
        }
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("Profile");
        EditText search = main.findViewById(R.id.profile_search_input);
        RecyclerView list = main.findViewById(R.id.profile_recycler_view);
        TextView header = main.findViewById(R.id.profile_search_header);
        search.setText("ann");
        main.findViewById(R.id.profile_search_icon).performClick();
        // State 1 means the search results are showing.
        waitFor(() -> profile.getState() == 1);
        row(list, 0).performClick();
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(2, profile.getState());
        assertEquals("Anna", header.getText().toString());

        main.onBackPressed();
        // The first back returns from Anna's profile to the search results, which still list her.
        assertEquals(1, profile.getState());
        assertEquals("Anna", ((TextView) row(list, 0).findViewById(R.id.profile_search_name)).getText().toString());
        main.onBackPressed();
        // The second back returns to the own profile and clears the search text, without leaving
        // the activity.
        assertEquals(0, profile.getState());
        assertEquals("", search.getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstStartRegistersPushOncePerVersion() throws Exception {
        signIn("Tester");
        startMain();
        waitFor(() -> ShadowLog.getLogsForTag("Push").stream()
                .anyMatch(log -> log.msg.equals("Push registration successful")));
        String token = prefs().getString("regId", "");
        assertTrue(token.startsWith("gcm-"));
        // The registration is tied to the app version it was made under.
        assertEquals(1, prefs().getInt("appVersion", -1)); // the manifest's versionCode

        // A changed regId that survives the restart shows that no new registration ran while the
        // stored version matched.
        prefs().edit().putString("regId", "kept").commit();
        startMain();
        assertEquals("kept", prefs().getString("regId", ""));

        prefs().edit().putInt("appVersion", 0).commit(); // stored by an older version
        startMain();
        // With a lower stored version the app registers again, and the stub hands back the same
        // token, which replaces "kept".
        waitFor(() -> token.equals(prefs().getString("regId", "")));
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class NoPlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return 1; // SERVICE_MISSING
        }
    }

    @Test
    @Config(shadows = NoPlayServices.class)
    public void withoutPlayServicesNothingIsStored() throws Exception {
        signIn("Tester");
        startMain();
        assertFalse(prefs().contains("regId"));
        assertFalse(prefs().contains("appVersion"));
    }
}
