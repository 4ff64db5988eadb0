package com.soldevia.voisky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
