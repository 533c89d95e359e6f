package ru.talnelia.checks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.talnelia.checks.RestrictionCheckTest.follow;
import static ru.talnelia.checks.RestrictionCheckTest.openFromDrawer;
import static ru.talnelia.checks.RestrictionCheckTest.shown;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.gibddrus.R;
import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.web.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * RESULT is what the payment's billing id link must load in the WebView; INFO is what its bill
     * info link must hand to another activity.
     */
    private static final String RESULT = "http://p0.payresult.example/result/ok.php?id=1001";
    private static final String INFO = "http://p0.payresult.example/info.php?id=1001";

    @Before
    public void setUp() {
        TestProcess.server();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // BuildFlags is not in TestProcess's class list, so leaving the flag on would show the tax
        // items in later tests.
        setTaxBuild(false);
        TestProcess.reset();
    }

    private static void setTaxBuild(boolean on) throws ReflectiveOperationException {
        Field flag = BuildFlags.class.getDeclaredField("taxBuild");
        flag.setAccessible(true);
        flag.set(null, on);
    }

    private static WebViewClient client(WebView page) {
        // The client comes from the shadow, so its shouldOverrideUrlLoading can be called
        // directly, as the WebView would call it for a navigation.
        return shadowOf(page).getWebViewClient();
    }

    @Test
    public void innLinkFillsTheFieldAndItsSearchListsTheFines() throws ReflectiveOperationException {
        setTaxBuild(true);
        ActivityController<SearchActivity> main = Robolectric.buildActivity(SearchActivity.class).setup();
        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        for (int item : new int[]{R.id.nav_auto_tax, R.id.nav_land_tax, R.id.nav_house_tax, R.id.nav_get_inn}) {
            assertTrue("tax items show in the tax build", shown(drawer.getMenu(), item));
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_auto_tax, 0);
        WebViewActivity service = follow(main.get(), WebViewActivity.class);
        WebView page = service.findViewById(R.id.webView);
        View search = service.findViewById(R.id.btn_search);
        // Search stays disabled until an INN is filled in.
        assertFalse(search.isEnabled());

        assertTrue(client(page).shouldOverrideUrlLoading(page, "inn://772812345678"));
        assertEquals("772812345678", ((EditText) service.findViewById(R.id.et_inn)).getText().toString());
        assertTrue(search.isEnabled());

        // the search screen runs at the bottom of the task, so Android hands it the new intent
        Intent next = shadowOf(service).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        ActivityInfo info = service.getPackageManager().resolveActivity(next, 0).activityInfo;
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent delivers the intent to the activity already built, through onNewIntent,
        // instead of building a second one.
        main.newIntent(next);

        FinesListActivity fines = follow(main.get(), FinesListActivity.class);
        // The search parameters arrive as a serializable map under extra_m, with the INN stored
        // under the key inn.
        assertEquals("772812345678", ((Map<?, ?>) fines.getIntent().getSerializableExtra("extra_m")).get("inn"));
        RecyclerView list = fines.findViewById(R.id.recycler_view);
        // Fines load in the background from the stub server, so the wait is for a non-empty
        // adapter.
        TestProcess.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void historyLinkOpensThePageAndAPdfLinkGoesToAViewer() {
        PayObject pay = new PayObject();
        pay.setId("1001");
        pay.setBillId("18810177250000000011");
        pay.setSum("500");
        pay.setFineDate("2025-05-01");
        pay.setKey("k1001");
        pay.setLast("Петров");
        pay.setFirst("Иван");
        pay.setMiddle("Сергеевич");
        pay.setPayDate("2025-05-03");
        pay.setResultUrl(RESULT);
        pay.setInfoUrl(INFO);
        // The payment is saved straight through the pay history helper; the expected return is 1.
        assertEquals(1, App.getInstance().get().getPayHistoryHelper().savePay(pay, false));

        HistoryActivity history = openFromDrawer(R.id.nav_history, HistoryActivity.class);
        ListView entries = history.findViewById(R.id.lv_history_list);
        TestProcess.await(() -> entries.getAdapter() != null);
        assertEquals(1, entries.getAdapter().getCount());
        // The detail views are found on the history activity itself after the row click.
        shadowOf(entries).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        history.findViewById(R.id.tv_billing_bill_info).performClick();
        // Only the intent's data is checked; its target is never built.
        assertEquals(Uri.parse(INFO), shadowOf(history).getNextStartedActivity().getData());
        history.findViewById(R.id.tv_billing_id).performClick();
        WebViewActivity web = follow(history, WebViewActivity.class);
        WebView page = web.findViewById(R.id.webView);
        assertEquals(RESULT, shadowOf(page).getLastLoadedUrl());
        // The result page loads in WebViewActivity with JavaScript enabled.
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // False lets the WebView load the link itself.
        assertFalse("a page link stays in the WebView", client(page).shouldOverrideUrlLoading(page, INFO));
        String pdf = "http://p0.payresult.example/receipt/1001.pdf";
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.pdfviewer";
        viewer.activityInfo.name = "org.example.pdfviewer.ViewerActivity";
        // Registering a resolve entry for the PDF view intent gives the package manager an
        // activity that can open it before the client is asked.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(pdf)), viewer);
        // True means the PDF stayed out of the WebView and an ACTION_VIEW intent carrying the same
        // URI was started.
        assertTrue(client(page).shouldOverrideUrlLoading(page, pdf));
        Intent handed = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals(Uri.parse(pdf), handed.getData());
    }
}
