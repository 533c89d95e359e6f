/*
 * Robolectric tests of the search launcher. They search by car plate and STS, by licence on the
 * second tab, by a decision number reached through the drawer, and by INN with
 * TestProcess.taxBuild(true). They also cover scanned codes and empty or malformed input. Each
 * search follows the intent SearchActivity starts into a FinesListActivity and checks its row
 * count and the document it shows. The tax flag is switched off again in finally blocks, so a
 * failing test does not leave it on for the next one.
 */
package ru.talnelia.fines;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.talnelia.fines.FineScreens.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.gibddrus.R;
import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.search.SearchFragment;
import ru.talnelia.ui.fine.view.FinesListActivity;

@RunWith(RobolectricTestRunner.class)
public class FineSearchTest {
    private static final String DECISION = "18810177250000000077";

    @Before
    public void setUp() {
        TestProcess.server();
    }

    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /** The drawer's "pay by decision number" item reaches the launcher again (singleTask) with its form. */
    private static SearchActivity decisionForm() {
        // The launcher is built once, and its drawer's intent is delivered back to it through
        // newIntent instead of building a second activity.
        ActivityController<SearchActivity> launcher = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity form = launcher.newIntent(drawer(launcher.get(), R.id.nav_pay_post)).get();
        // Idling runs the work that newIntent posted, so the decision field's layout is visible by
        // the time it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.inner_post_edit_layout).getVisibility());
        return form;
    }

    @Test
    public void carAndLicenceSearchesListTheirFinesAndSaveTheDocuments() {
        SearchActivity search = launcher();
        FinesListActivity list = searchCar(search);
        shownList(list, 3);
        assertEquals("A123BC", text(list.getWindow().getDecorView(), R.id.tv_number));
        assertEquals("77", text(list.getWindow().getDecorView(), R.id.tv_region));
        // The car search stored the car, with its STS, as the first garage entry.
        GarageObject car = App.getInstance().get().getGarageHelper().getAll().get(0);
        assertEquals("7701123456", car.getCarDocument());

        // Selects the second tab of the SearchFragment's tab layout, and one second of idling lets
        // the page switch before typing.
        View page = search.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG).getView();
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(search, R.id.et_document, "7712345678");
        search.findViewById(R.id.btn_search).performClick();
        list = follow(search, FinesListActivity.class);
        shownList(list, 2);
        assertEquals("7712345678", text(list.getWindow().getDecorView(), R.id.tv_document));
        // The licence search adds a second garage entry next to the car.
        assertEquals(2, App.getInstance().get().getGarageHelper().getAll().size());
    }

    @Test
    public void decisionNumberSearchListsItsFine() {
        SearchActivity form = decisionForm();
        type(form, R.id.et_post_number, DECISION);
        form.findViewById(R.id.btn_search).performClick();
        FinesListActivity list = follow(form, FinesListActivity.class);
        shownList(list, 1);
        assertEquals(DECISION, text(list.getWindow().getDecorView(), R.id.tv_post));
        // A decision number search stores nothing in the garage.
        assertTrue(App.getInstance().get().getGarageHelper().getAll().isEmpty());
    }

    @Test
    public void taxBuildSearchesByInnThroughTheTaxService() throws Exception {
        TestProcess.taxBuild(true);
        try {
            SearchActivity search = launcher();
            // A 12-digit document typed on the default form, which with the tax flag on is
            // searched as an INN.
            type(search, R.id.et_document, "772812345678");
            search.findViewById(R.id.btn_search).performClick();
            FinesListActivity list = follow(search, FinesListActivity.class);
            shownList(list, 2);
            assertEquals("772812345678", text(list.getWindow().getDecorView(), R.id.tv_document));
        } finally {
            TestProcess.taxBuild(false);
        }
    }

    @Test
    public void taxBuildInnWithoutFinesOpensTheUinSearchAndTheListStaysReloadable() throws Exception {
        TestProcess.taxBuild(true);
        try {
            SearchActivity search = launcher();
            type(search, R.id.et_document, "772899999999");
            search.findViewById(R.id.btn_search).performClick();
            FinesListActivity list = follow(search, FinesListActivity.class);
            // With no fines, the list itself starts SearchActivity; peek checks for it without
            // taking it, and the next line takes it.
            TestProcess.await(() -> shadowOf(list).peekNextStartedActivity() != null);
            assertEquals(SearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            // The list keeps its empty view and hides its progress bar, and refresh stays usable:
            // clicking it shows the progress bar again.
            assertEquals(View.VISIBLE, list.findViewById(R.id.ev_empty).getVisibility());
            assertEquals(View.INVISIBLE, list.findViewById(R.id.progress_launch).getVisibility());
            assertTrue(shadowOf(list).clickMenuItem(R.id.action_refresh));
            assertEquals(View.VISIBLE, list.findViewById(R.id.progress_launch).getVisibility());
        } finally {
            TestProcess.taxBuild(false);
        }
    }

    @Test
    public void scannedCodeFillsTheDecisionNumber() {
        SearchActivity form = decisionForm();
        form.findViewById(R.id.scan_document).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        // The scanner is asked for QR codes only.
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));

        Intent result = new Intent().putExtra("SCAN_RESULT", DECISION).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // A full-length result fills the decision field and enables Search.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals(DECISION, text(form.getWindow().getDecorView(), R.id.et_post_number));
        assertTrue(form.findViewById(R.id.btn_search).isEnabled());

        form.findViewById(R.id.scan_document).performClick();
        scan = shadowOf(form).getNextStartedActivityForResult();
        // Reusing the result intent replaces only SCAN_RESULT, here with a 10-digit value; it is
        // refused with scan_bad_data, and the field keeps the earlier number.
        result.putExtra("SCAN_RESULT", "1881017725");
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals(form.getString(R.string.scan_bad_data), ShadowToast.getTextOfLatestToast());
        assertEquals(DECISION, text(form.getWindow().getDecorView(), R.id.et_post_number));
    }

    @Test
    public void emptyOrMalformedDocumentShowsItsMessage() {
        SearchActivity search = launcher();
        // On an empty form Search is disabled, and the fines drawer item starts nothing and shows
        // error_validation.
        assertFalse(search.findViewById(R.id.btn_search).isEnabled());
        assertNull(drawer(search, R.id.nav_fines));
        assertEquals(search.getString(R.string.error_validation), ShadowToast.getTextOfLatestToast());

        SearchActivity form = decisionForm();
        // The form takes the 10-digit value the scanner refused, so the error comes from the list.
        // The toast is error_title and error_1 joined, and the empty placeholder shows the error
        // text.
        type(form, R.id.et_post_number, "1881017725");
        form.findViewById(R.id.btn_search).performClick();
        FinesListActivity list = follow(form, FinesListActivity.class);
        TestProcess.await(() -> list.findViewById(R.id.ev_empty).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.error_title) + list.getString(R.string.error_1), ShadowToast.getTextOfLatestToast());
        assertTrue("the placeholder tells of the error", list.findViewById(R.id.tv_empty_fragment_template_content).isShown());
        assertEquals(list.getString(R.string.empty_view_results_content_on_error),
                text(list.getWindow().getDecorView(), R.id.tv_empty_fragment_template_content));
    }
}
