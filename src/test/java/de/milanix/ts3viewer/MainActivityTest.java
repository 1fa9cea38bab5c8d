/*
 * Runs MainActivity under Robolectric, seeding the shared preferences file "servers" with store
 * before launch and reading it back after each action. Tests drive the UI through helpers: menu
 * clicks an options item, press clicks a button on the newest dialog, and add fills in and
 * confirms the add dialog. Each helper idles the main looper so posted work finishes before the
 * assertions run. The checks cover drawer aliases, the action-bar title, the WebView URL or loaded
 * HTML, toasts and stored counts. launch and drawerAliases are package-visible so that Start can
 * reuse them.
 */
package de.milanix.ts3viewer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test sets this from launch, and the helpers that take no activity read it.
     */
    private MainActivity activity;

    /** Launches MainActivity as Android's launcher would. */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.milanix.ts3viewer");
        // setup runs the activity through create, start and resume. Idling afterwards lets posted
        // start-up work finish before a test looks at dialogs or the WebView.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static SharedPreferences prefs() {
        // Tests seed and check servers through this file, so the app has to store them under the
        // same name for seeding to take effect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("servers", Context.MODE_PRIVATE);
    }

    /** Stores one server per alias, with host alias.example.org, query port 10011 and port 9987. */
    private static void store(String... aliases) {
        // count holds the number of servers, and server i uses the alias, host, qport and port
        // keys with suffix i. For example, store("Alpha", "Beta") writes count 2, alias0 Alpha and
        // host1 Beta.example.org.
        SharedPreferences.Editor edit = prefs().edit().putInt("count", aliases.length);
        for (int i = 0; i < aliases.length; i++) {
            edit.putString("alias" + i, aliases[i]).putString("host" + i, aliases[i] + ".example.org")
                    .putInt("qport" + i, 10011).putInt("port" + i, 9987);
        }
        // commit writes before returning, so the servers are in place when launch runs next.
        edit.commit();
    }

    private static String url(String host, int queryPort, int port) {
        // The query port comes before the port, so url("Alpha.example.org", 10011, 9987) gives
        // ...?host=Alpha.example.org&qport=10011&port=9987.
        return "http://www.ts3viewer.com/viewer/?host=" + host + "&qport=" + queryPort + "&port=" + port;
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private ListView drawer() {
        return drawer(activity);
    }

    private static ListView drawer(MainActivity activity) {
        // The drawer fragment's view is the ListView it builds itself, so the cast holds.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    static List<String> drawerAliases(MainActivity activity) {
        List<String> aliases = new ArrayList<>();
        // Reads each adapter item as a String, matching the String array adapter that the drawer
        // fragment sets.
        for (int i = 0; i < drawer(activity).getCount(); i++) aliases.add((String) drawer(activity).getItemAtPosition(i));
        return aliases;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(getMainLooper()).idle();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void add(String alias, String host, String port, String queryPort) {
        menu(R.id.action_add);
        // The add dialog is found as the newest dialog, and its fields are filled before
        // confirming.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.aliasEditText)).setText(alias);
        ((EditText) dialog.findViewById(R.id.hostEditText)).setText(host);
        ((EditText) dialog.findViewById(R.id.portEditText)).setText(port);
        ((EditText) dialog.findViewById(R.id.queryPortEditText)).setText(queryPort);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void startWithoutServersShowsWelcomeAndAsksForOne() {
        activity = launch();
        // With no servers stored, the welcome page is loaded as HTML data rather than by URL.
        assertEquals(HtmlStrings.welcomePage(activity), shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The host field shows that the newest dialog is the add-server dialog.
        assertNotNull(dialog.findViewById(R.id.hostEditText));
        // The local page's URL reaches the client as a new string; it shows no loading dialog.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, new String("about:blank"), null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void startWithServersListsThemAndShowsTheFirst() {
        store("Alpha", "Beta");
        activity = launch();
        assertEquals(Arrays.asList("Alpha", "Beta"), drawerAliases(activity));
        assertEquals("Alpha", title());
        assertEquals(url("Alpha.example.org", 10011, 9987), activity.webView.getUrl());
        // No dialog has been shown since start, so no add dialog appears when servers exist.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addServerStoresListsAndShowsIt() {
        store("Alpha");
        activity = launch();
        // The host is padded with spaces, and the check below expects it stored trimmed.
        add("Home", " ts.example.org ", "9988", "10022");
        // The new server takes index 1 after the seeded Alpha at index 0, so count goes from 1 to
        // 2.
        assertEquals(2, prefs().getInt("count", 0));
        assertEquals("Alpha", prefs().getString("alias0", null));
        assertEquals("ts.example.org", prefs().getString("host1", null));
        assertEquals(9988, prefs().getInt("port1", 0));
        assertEquals(10022, prefs().getInt("qport1", 0));
        assertEquals(Arrays.asList("Alpha", "Home"), drawerAliases(activity));
        assertEquals("Home", title());
        // add takes the port before the query port, while url takes the query port first, so 10022
        // and 9988 swap places here.
        assertEquals(url("ts.example.org", 10022, 9988), activity.webView.getUrl());
    }

    @Test
    public void wrongInputOrCancelStoresNothing() {
        activity = launch();
        // An empty host and then the port "x" are each refused with a toast, and the final count
        // shows that neither attempt nor the cancel stored a server.
        add("Home", "", "9987", "10011");
        assertEquals(1, ShadowToast.shownToastCount());
        add("Home", "ts.example.org", "x", "10011");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.add_server_error_wrong_input), ShadowToast.getTextOfLatestToast());
        menu(R.id.action_add);
        press(AlertDialog.BUTTON_NEGATIVE);
        // The default of 0 means count was never written.
        assertEquals(0, prefs().getInt("count", 0));
    }

    @Test
    public void choosingInTheDrawerShowsThatServer() {
        store("Alpha", "Beta");
        activity = launch();
        // Clicking row 1 goes through the drawer fragment's selectItem to the activity's callback.
        shadowOf(drawer()).performItemClick(1);
        assertEquals("Beta", title());
        assertEquals(url("Beta.example.org", 10011, 9987), activity.webView.getUrl());

        // The WebView client hooks are called directly: page start must show a ProgressDialog and
        // page finish must hide it.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, activity.webView.getUrl(), null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.webView.getUrl());
        assertFalse(loading.isShowing());

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Three actions show while the drawer is closed and none while it is open.
        assertEquals(3, menu.size());
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void refreshReloadsTheShownServer() {
        store("Alpha");
        activity = launch();
        menu(R.id.action_refresh);
        // Counts WebView reload calls, of which the refresh action must trigger exactly one.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void deleteRemovesTheSelectedServerOnlyWhenConfirmed() {
        store("Alpha", "Beta", "Gamma");
        activity = launch();
        // Selecting Beta at position 1 makes it the server that delete targets.
        shadowOf(drawer()).performItemClick(1);
        menu(R.id.action_delete);
        // Cancelling leaves all three servers stored.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, prefs().getInt("count", 0));

        menu(R.id.action_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, prefs().getInt("count", 0));
        // Later servers move down, so Gamma goes from index 2 to 1 and the indexes stay
        // contiguous.
        assertEquals("Alpha", prefs().getString("alias0", null));
        assertEquals("Gamma", prefs().getString("alias1", null));
        assertEquals(activity.getString(R.string.server_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha", "Gamma"), drawerAliases(activity));
        // After the deletion the first remaining server, Alpha, is shown.
        assertEquals("Alpha", title());
    }

    @Test
    public void deletingTheLastServerShowsTheWelcomePageAgain() {
        store("Alpha");
        activity = launch();
        menu(R.id.action_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, prefs().getInt("count", 0));
        assertEquals(HtmlStrings.welcomePage(activity), shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        // With no server left, the title falls back to the app name.
        assertEquals(activity.getString(R.string.app_name), title());
    }

    @Test
    public void loadErrorShowsTheOfflinePage() {
        store("Alpha");
        activity = launch();
        // The error is passed straight to the WebView client, after which the offline page must be
        // loaded as HTML data.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "offline", activity.webView.getUrl());
        assertEquals(HtmlStrings.offlinePage(activity), shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
    }
}
