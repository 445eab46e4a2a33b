/*
 * Lists the usernames stored for the current app key in the "signin_logs" disk-cache JSON, the
 * same data LoginFragment writes, and lets the user reuse or delete them. Tapping a row saves that
 * entry's access token in GlobalConfig and calls fetchRemoteConfig. A response with non-empty data
 * finishes the activity; empty data or an error resets the saved token to an empty string and
 * shows an error toast. Long-pressing a row asks for confirmation, removes that username, rewrites
 * the cache and rebuilds the list. The list is rebuilt from disk each time, so it shows what was
 * last saved rather than in-memory edits.
 */
package com.bugtags.library.obfuscated;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.bugtags.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class QuickSignInFragment extends BaseProgressFragment {
    private ListView listView;
    /**
     * Whole parsed "signin_logs" document, keyed by app key.
     */
    private JsonWrapper signinLogs;
    /**
     * Username-to-access-token map for the current app key, taken from signinLogs.
     */
    private JsonWrapper currentLogins;
    private LoginAdapter loginAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_quick_signin;
    }

    @Override
    protected void initViews(ViewGroup contentView, Bundle savedInstanceState) {
        listView = (ListView) contentView.findViewById(R.id.listView);

        ((ImageButton) contentView.findViewById(R.id.leftImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.popTopFragment();
            }
        });

        refreshList();
    }

    /**
     * Builds a new entry list and adapter on each call and reattaches the adapter as both click
     * listeners, so the rows always match the freshly loaded logins.
     */
    private void refreshList() {
        loadSigninLogs();

        ArrayList<LoginEntry> logins = new ArrayList<>();
        Iterator<String> iterator = currentLogins.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The value is the access token stored for that username.
            String value = currentLogins.optString(key);
            logins.add(new LoginEntry(key, value));
        }

        loginAdapter = new LoginAdapter(logins);
        listView.setAdapter(loginAdapter);
        listView.setOnItemClickListener(loginAdapter);
        listView.setOnItemLongClickListener(loginAdapter);
    }

    /**
     * Serialises the whole document back under "signin_logs"; with no disk cache the deletion is
     * not persisted.
     */
    public void saveSigninLogs() {
        if (PlatformServiceLauncher.getDiskCache() != null) {
            PlatformServiceLauncher.getDiskCache().put("signin_logs", signinLogs.toString());
        }
    }

    /**
     * Same loading rules as LoginFragment: an empty document when nothing is stored, and an empty
     * object created for the app key when it has none.
     */
    private void loadSigninLogs() {
        if (PlatformServiceLauncher.getDiskCache() != null) {
            String signinLogsData = PlatformServiceLauncher.getDiskCache().get("signin_logs");
            if (signinLogsData != null) {
                signinLogs = JsonWrapper.parse(signinLogsData);
            }
        }

        if (signinLogs == null) {
            signinLogs = JsonWrapper.empty();
        }

        currentLogins = signinLogs.child(PlatformServiceLauncher.getAppKey());
        if (currentLogins.length() <= 0) {
            currentLogins = JsonWrapper.empty();
            signinLogs.put(PlatformServiceLauncher.getAppKey(), currentLogins);
        }
    }

    /**
     * One stored login: the key is the username and the value is its access token. toString shows
     * only the key, so the debug logs in signInWith and confirmDelete print the username and not
     * the token.
     */
    class LoginEntry {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        LoginEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "key: " + key;
        }
    }

    /**
     * Serves as the list's adapter and as its tap and long-press listener; a list position indexes
     * straight into logins.
     */
    class LoginAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        private ArrayList<LoginEntry> logins;

        LoginAdapter(ArrayList<LoginEntry> logins) {
            this.logins = logins;
        }

        @Override
        public int getCount() {
            return logins.size();
        }

        @Override
        public Object getItem(int i) {
            return getLoginAt(i);
        }

        public LoginEntry getLoginAt(int i) {
            return logins.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, because the list is rebuilt rather than updated in
            // place.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LoginEntry loginEntry = getLoginAt(position);
            ViewHolder holder;

            // Inflates a row only when there is no view to recycle; recycled rows reuse the
            // ViewHolder kept in their tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.btg_view_quick_signin, null);
                holder = new ViewHolder();
                holder.usernameView = (TextView) convertView
                        .findViewById(R.id.usernameText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.usernameView.setText(loginEntry.getKey());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                final int position, long l) {
            final LoginEntry login = getLoginAt(position);
            signInWith(login);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                       int position, long l) {
            final LoginEntry login = getLoginAt(position);
            confirmDelete(login);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    }

    /**
     * The token is saved before the config fetch, and both failure paths reset it to an empty
     * string, so a rejected token does not stay stored.
     */
    private void signInWith(final LoginEntry login) {
        Logger.debug(login);
        GlobalConfig.saveAccessToken(login.getValue(), getActivity());
        CoreService.getAgent().fetchRemoteConfig(
                new NetworkResponse.ResultCallback() {
                    public void handleInit(JsonWrapper response) {
                        Logger.debug("init", response);
                        // The sign-in counts as good only when the response has a non-empty data
                        // object.
                        if (response.child("data").length() > 0) { // 初始化成功
                            CoreService.getAgent().fetchDefaultRemoteConfig();

                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        } else {
                            Logger.error("Bugtags Init Error! Empty Data!");

                            // The activity may be gone by the time the callback runs; the toast
                            // below is shown either way.
                            if (getActivity() != null) { // activity仍然存在
                                GlobalConfig.saveAccessToken(
                                        "", getActivity());
                            }

                            navigator.showToast(R.string.btg_global_error);
                        }
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleInit((JsonWrapper) response);
                    }
                }, new NetworkResponse.ErrorCallback() {
                    @Override
                    public void onError(ApiException error) {
                        Logger.error("Bugtags Init Error: ", error);

                        if (getActivity() != null) { // activity仍然存在
                            GlobalConfig.saveAccessToken(
                                    "", getActivity());
                            String err = getString(
                                    R.string.btg_global_error);
                            navigator.showToast(
                                    String.format(Locale.getDefault(), "%s %s", err, error));
                        }
                    }
                });
    }

    /**
     * Only the confirm button deletes; cancel and back just close the dialog, and the cancel
     * listener does nothing.
     */
    private void confirmDelete(final LoginEntry login) {
        Logger.debug(login);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.BtgAlertDialog));
        builder.setMessage(R.string.btg_quick_signin_del);
        builder.setPositiveButton(R.string.btg_global_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                deleteLogin(login);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show().setCanceledOnTouchOutside(true);
    }

    /**
     * Removes the first key equal to the entry's username; keys are unique, so the loop stops
     * there. refreshList then reloads from disk, so the rebuilt list shows the saved state.
     */
    private void deleteLogin(LoginEntry login) {
        Iterator<String> iterator = currentLogins.keys();
        while (iterator.hasNext()) {
            String user = iterator.next();
            if (user.equals(login.getKey())) {
                iterator.remove();
                break;
            }
        }
        saveSigninLogs();

        refreshList();
    }

    /**
     * Caches the row's username view so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView usernameView;
    }

}
