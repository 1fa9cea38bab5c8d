/*
 * Hosts a navigation drawer of saved servers and a WebView that shows a viewer page for the
 * selected one. The list lives in the private "servers" SharedPreferences as a count plus indexed
 * keys alias<i>, host<i>, qport<i> and port<i>. getServers rebuilds Ts3Server objects from these
 * on every call, and addServer and deleteServer rewrite the whole indexed set. A drawer selection
 * leads to onSectionAttached, which loads the server's page. The add and delete dialogs call back
 * into this activity, which updates the preferences and then the drawer list.
 */
package de.milanix.ts3viewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        		   AddServerDialogFragment.AddServerDialogListener,
        		   DeleteServerDialogFragment.DeleteServerDialogListener {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    
    /**
     * Shows either a local page, welcome or offline, or the remote viewer page for the selected
     * server.
     */
    WebView webView;
    /**
     * A new progress dialog is created in onPageStarted for each non-blank load and dismissed in
     * onPageFinished.
     */
    ProgressDialog loadingDialog;
    
    /**
     * Index of the last drawer selection; refresh reselects it and delete removes the stored entry
     * at this index.
     */
    int selectedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        
        final Activity activity = this;
        
        webView.setWebViewClient(new WebViewClient() {
        	
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Content loaded with loadDataWithBaseURL and a null base URL reports
				// "about:blank", so the local welcome and offline pages never open the progress
				// dialog.
				if (!"about:blank".equals(url))
					loadingDialog = ProgressDialog.show(activity, "", getString(R.string.loading), false);
			}
			
            @Override
            public void onPageFinished(WebView view, String url) {
            	// loadingDialog is still null if no non-blank page has started, and the empty
            	// catch swallows that along with any failure to dismiss.
            	try {
	            	if (!"about:blank".equals(url))
		                if (loadingDialog.isShowing()) {
		                    loadingDialog.dismiss();
		                }
            	} catch (Exception e) { }
            }
        	
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Any load error replaces the content with the local offline page.
            	webView.loadDataWithBaseURL(null, HtmlStrings.offlinePage(activity), "text/html", "utf-8", null);
            }
        });
        
        // The welcome page is shown first; a later drawer selection replaces it.
        webView.loadDataWithBaseURL(null, HtmlStrings.welcomePage(this), "text/html", "utf-8", null);
        
        // Goes through setServerList, unlike loadServersWithoutCallback, and passes a one-element
        // placeholder list when nothing is stored.
        loadServers();
        
        // With a stored count of 0 or no count at all, the add dialog opens straight away.
        if (getServers() == null) {
        	DialogFragment dialog = new AddServerDialogFragment();
        	dialog.show(getSupportFragmentManager(), "AddServerDialogFragment");
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
    	selectedPos = position; // for refresh button
        onSectionAttached(position);
    }

    /**
     * The drawer position doubles as the index into the stored list. A position at or past the end
     * is ignored, and so is any position when nothing is stored, as with the placeholder entry.
     */
    public void onSectionAttached(int number) {
    	Ts3Server[] servers = getServers();
    	if (servers != null) {
    		if (servers.length <= number)
    			return;
    		Ts3Server server = servers[number];
    		if (server != null) {
				mTitle = server.getAlias();
				restoreActionBar();
				if (webView != null) {
					// The host, query port and server port are appended as the host, qport and
					// port query parameters.
					webView.loadUrl("http://www.ts3viewer.com/viewer/?host=" + server.getHost() + "&qport=" + server.getQueryPort() + "&port=" + server.getServerPort());
				}
	    	}
    	}
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Called after mTitle changes and whenever the main menu is inflated, so the action bar
        // keeps showing the current server alias.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
        	// Refresh does nothing when no server is stored. When the WebView holds a local page,
        	// for example the offline page, reloading would only redisplay that page. The saved
        	// position is therefore selected again so the viewer URL is rebuilt.
        	if (getServers() != null) {
        		if (webView.getUrl().equals("about:blank")) {
        			mNavigationDrawerFragment.selectItem(selectedPos);
        		} else {
        			webView.reload();
        		}
        	}
            return true;
        }
        
        // Unlike refresh, add and delete fall through to the superclass call.
        if (id == R.id.action_add) {
        	DialogFragment dialog = new AddServerDialogFragment();
        	dialog.show(getSupportFragmentManager(), "AddServerDialogFragment");
        }
        
        // The delete dialog is offered only when at least one server is stored.
        if (id == R.id.action_delete) {
        	if (getServers() != null) {
        		DialogFragment dialog = new DeleteServerDialogFragment();
        		dialog.show(getSupportFragmentManager(), "DeleteServerDialogFragment");
        	}
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Returns null rather than an empty array when the count is 0 or missing, and every caller
     * tests for null. A missing entry falls back to empty strings and to the default ports 10011
     * and 9987. An empty alias then becomes the host inside Ts3Server.
     */
    private Ts3Server[] getServers() {
    	SharedPreferences prefs = getSharedPreferences("servers", Context.MODE_PRIVATE);
		int serverCount = prefs.getInt("count", 0);
		if (serverCount == 0)
			return null;
		Ts3Server[] servers = new Ts3Server[serverCount];
		for (int i=0; i<serverCount; i++) {
			String alias = prefs.getString("alias"+i, "");
			String host = prefs.getString("host"+i, "");
			int qport = prefs.getInt("qport"+i, 10011);
			int port = prefs.getInt("port"+i, 9987);
			Ts3Server current = new Ts3Server(alias, host, qport, port);
			servers[i] = current;
		}
		
		return servers;
	}
    
    /**
     * With no servers the drawer still receives a list holding one empty string.
     */
    private void loadServers() {
    	Ts3Server[] servers = getServers();
		if (servers != null) {
			String[] aliases = new String[servers.length];
			for (int i=0; i<servers.length; i++)
				aliases[i] = servers[i].getAlias();
			
	        mNavigationDrawerFragment.setServerList(aliases);
		} else {
			String[] aliases = {""};
			mNavigationDrawerFragment.setServerList(aliases);
		}
    }
    
    /**
     * Used after adding a server; leaves the drawer untouched when nothing is stored.
     */
    private void loadServersWithoutCallback() {
    	Ts3Server[] servers = getServers();
		if (servers != null) {
			String[] aliases = new String[servers.length];
			for (int i=0; i<servers.length; i++)
				aliases[i] = servers[i].getAlias();
			
	        mNavigationDrawerFragment.setServerListWithoutCallback(aliases);
		}
    }
    
    /**
     * Rewrites every existing entry at its own index and appends the new one at index
     * oldServerCount. For example, with 2 stored the count becomes 3 and the new values go to
     * alias2, host2, qport2 and port2. commit writes synchronously, so the getServers call that
     * follows sees the new entry.
     */
    private void addServer(String alias, String host, int queryPort, int port) {
    	Ts3Server[] servers = getServers();
    	SharedPreferences prefs = getSharedPreferences("servers", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		int oldServerCount = (servers == null) ? 0 : servers.length;
		edit.putInt("count", oldServerCount + 1);
		for (int i=0; i<oldServerCount; i++) {
			edit.putString("alias"+i, servers[i].getAlias());
			edit.putString("host"+i, servers[i].getHost());
			edit.putInt("qport"+i, servers[i].getQueryPort());
			edit.putInt("port"+i, servers[i].getServerPort());
		}

		edit.putString("alias"+oldServerCount, alias);
		edit.putString("host"+oldServerCount, host.trim());
		edit.putInt("qport"+oldServerCount, queryPort);
		edit.putInt("port"+oldServerCount, port);
		
		edit.commit();
    }
    
    private void deleteServer(int i) {
    	Ts3Server[] servers = getServers();
    	if (servers != null) {
	    	// Accepts only indices below the stored count; with 3 servers, i = 3 is ignored.
	    	if (servers.length >= i+1) {
	    		SharedPreferences prefs = getSharedPreferences("servers", Context.MODE_PRIVATE);
	    		SharedPreferences.Editor edit = prefs.edit();
	    		int oldServerCount = servers.length;
	    		edit.putInt("count", oldServerCount - 1);
	    		// c compacts the indices. Deleting i = 1 of 3 writes old entries 0 and 2 to keys 0
	    		// and 1 and sets the count to 2. The old keys at index 2 stay in the file but lie
	    		// beyond the count, so getServers never reads them.
	    		int c = 0;
	    		for (int j=0; j<oldServerCount; j++) {
	    			if (j!=i) {
	    				edit.putString("alias"+c, servers[j].getAlias());
	    				edit.putString("host"+c, servers[j].getHost());
	    				edit.putInt("qport"+c, servers[j].getQueryPort());
	    				edit.putInt("port"+c, servers[j].getServerPort());
	    				c++;
	    			}
	    		}
	    		edit.commit();
	    	}
    	}
    }

	@Override
	public void onAddServerDialogPositiveClick(AddServerDialogFragment dialog, String alias, String host, int serverPort, int queryPort) {
		// An empty host, or either port below 99, is rejected with a toast and nothing is stored;
		// a port of 80, for example, fails.
		if (host.isEmpty() || serverPort < 99 || queryPort < 99) {
	        Context context = getApplicationContext();
	        CharSequence text = getString(R.string.add_server_error_wrong_input);
	        int duration = Toast.LENGTH_SHORT;
	        Toast toast = Toast.makeText(context, text, duration);
	        toast.show();
			return;
		}
		
		String a = alias;
		// An empty alias is stored as the host, so the drawer always has a visible name.
		if (alias.isEmpty()) {
			a = host;
		}
		
		addServer(a, host, queryPort, serverPort);
		
		// The drawer list is refreshed without its callback, and then the new last entry, at index
		// count - 1, is selected.
		loadServersWithoutCallback();
		int count = getServers().length;
		mNavigationDrawerFragment.selectItem(count-1);
	}

	@Override
	public void onAddServerDialogNegativeClick(AddServerDialogFragment dialog) { }

	@Override
	public void onDeleteServerDialogPositiveClick(DeleteServerDialogFragment dialog) {
		deleteServer(selectedPos);
		
		Context context = getApplicationContext();
        CharSequence text = getString(R.string.server_deleted);
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
		
		// The selection moves to the previous entry, or stays at 0; for example, deleting index 2
		// selects index 1.
		if (selectedPos > 0)
			selectedPos--;
		// The selection is moved before the list is reloaded. If the list is now empty, the
		// welcome page and the app-name title are restored.
		mNavigationDrawerFragment.selectItemWithoutCallback(selectedPos);
		loadServers();
		if (getServers() == null) {
			webView.loadDataWithBaseURL(null, HtmlStrings.welcomePage(this), "text/html", "utf-8", null);
			mTitle = getString(R.string.app_name);
			restoreActionBar();
		}
	}

	@Override
	public void onDeleteServerDialogNegativeClick(DeleteServerDialogFragment dialog) { }

}
