package apistub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup, not a test: lets TabHost run its real code under Robolectric, the app's host here
 * (robolectric.properties registers it for the tests and the start run). The default shadow never
 * puts the tab indicators into the TabWidget, which MainActivity reads.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The default TabSpec shadow keeps the indicator to itself, so the real addTab rejects the spec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
