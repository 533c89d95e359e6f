package ru.talnelia;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.talnelia.ui.fine.search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStarts() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertNotNull(activity);
    }
}
