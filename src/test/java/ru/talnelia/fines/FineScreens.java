/*
 * Static helpers that the fines tests share to act as a user on Robolectric-built activities: fill
 * the search form, press buttons, follow the activity an intent started, and swipe list rows.
 * Activities are built with setup(), so each returned screen has already been created, started and
 * resumed. follow and drawer both take the next started intent from the shadow activity. A call
 * therefore reads what the last action started, and a second call will not see the same intent
 * again.
 */
package ru.talnelia.fines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.robolectric.Robolectric;

import ru.gibddrus.R;
import ru.talnelia.TestProcess;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;

/** What a user does on the fines screens: type, press, follow the screen the app opens. */
final class FineScreens {
    private FineScreens() {
    }

    static SearchActivity launcher() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types text into a field one key at a time, as a keyboard does. */
    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Appending one character at a time runs the field's text watchers and input filters once
        // per key, which a single setText would not do.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * Casts to TextView, so a missing id gives a NullPointerException and a view without text
     * gives a ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a drawer item and returns the intent of the screen it opens. */
    static Intent drawer(Activity screen, int itemId) {
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        // The menu must report the item as handled, yet the returned intent may still be null when
        // the item starts nothing, as the search test's nav_fines check expects.
        assertTrue(drawer.getMenu().performIdentifierAction(itemId, 0));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Builds the screen the activity started last, checking it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The launcher's form filled for the car А123ВС 77, STS 77 01 123456, and Search pressed. */
    static FinesListActivity searchCar(SearchActivity search) {
        type(search, R.id.et_car_number1, "А");
        type(search, R.id.et_car_number2, "123");
        type(search, R.id.et_car_number3, "ВС");
        type(search, R.id.et_car_number_region, "77");
        type(search, R.id.et_document, "7701123456");
        // Search must be enabled once all five fields are filled; the launcher test checks that it
        // is disabled while the form is empty.
        assertTrue(search.findViewById(R.id.btn_search).isEnabled());
        search.findViewById(R.id.btn_search).performClick();
        return follow(search, FinesListActivity.class);
    }

    /** The fines list once loaded, with the number of fines it holds checked. */
    static RecyclerView shownList(Activity screen, int fines) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Needs an adapter and at least one laid-out child, so a list with no fines never meets
        // this condition.
        TestProcess.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(fines, list.getAdapter().getItemCount());
        return list;
    }

    /** A finger drags the row to the left across most of the list's width. */
    static void swipeLeft(RecyclerView list, int row) {
        View item = list.getChildAt(row);
        // The touch starts 10 px inside the right edge, at the row's vertical centre, and each of
        // the 10 moves goes width/12 further left. The finger travels 10/12 of the width: 600 px
        // on a 720 px list.
        float y = item.getTop() + item.getHeight() / 2f, x = list.getWidth() - 10, step = list.getWidth() / 12f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The moves are 20 ms apart, and the up event comes 20 ms after the last move, at t +
            // 220.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
        // Idling the main looper for two seconds lets the swipe's animation and its toast finish
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
