/*
 * Checks under Robolectric that the app launches on the record screen: the application class, the
 * home fragment hosted in R.id.container, the mic shown and the play button hidden. A second test
 * saves the activity's state, tears the activity down and builds a new one from that bundle. It
 * expects the same fragment type back with its mic visible.
 */
package com.soldevia.voisky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnTheRecordScreen() {
        RecordScreen screen = new RecordScreen();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MessengerSendApplication);
        assertTrue(screen.fragment.isAdded());
        assertEquals(R.id.container, ((View) screen.fragment.getView().getParent()).getId());
        assertEquals(View.VISIBLE, screen.view(R.id.mic1).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.play_btn).getVisibility());
    }

    @Test
    public void theRecordScreenComesBackWhenTheActivityIsRecreated() {
        RecordScreen screen = new RecordScreen();
        Bundle saved = new Bundle();
        // The state is saved before the lifecycle is wound down to destroy, so the rebuilt
        // activity gets a filled bundle.
        screen.controller.saveInstanceState(saved).pause().stop().destroy();

        Fragment restored = Robolectric.buildActivity(HomeActivity.class).setup(saved).get()
                .getFragmentManager().findFragmentById(R.id.container);
        assertTrue(restored instanceof HomeActivity.PlaceholderFragment);
        assertEquals(View.VISIBLE, restored.getView().findViewById(R.id.mic1).getVisibility());
    }
}
