/*
 * Checks that DetailActivity, started with Helper.FACEBOOK_ACTION and share extras, publishes
 * exactly one feed post and then finishes. The post is read back from the log under the
 * SimpleFacebook tag, where the name, message, image and link extras appear as the feed's name,
 * description, picture and link.
 */
package com.taldatro.xselfie;

import android.content.Intent;

import com.taldatro.xselfie.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FacebookShareTest extends AppTestBase {

    @Test
    public void facebookShareActionPublishesFeed() {
        // As Helper.sharePhoto builds it for the Facebook app.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .setAction(Helper.FACEBOOK_ACTION).putExtra("name", "XSelfie").putExtra("message", "My selfie")
                .putExtra("link", "https://xselfie.example").putExtra("image", "http://img/p.jpg");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, share).setup().get();
        List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("SimpleFacebook");
        assertEquals(1, posts.size());
        // The leading "published <word>: " part is stripped before comparing, so only the feed
        // fields are checked.
        assertEquals("Feed{name=XSelfie, description=My selfie, picture=http://img/p.jpg, "
                + "link=https://xselfie.example}", posts.get(0).msg.replaceFirst("^published \\S+: ", ""));
        // The activity finishes once the post is sent.
        assertTrue(detail.isFinishing());
    }
}
