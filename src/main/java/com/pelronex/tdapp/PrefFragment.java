/*
 * Builds the settings screen from a preferences resource and attaches the click handlers. One
 * clears the app cache directory, two open link strings with a view intent, and on Android O and
 * later one opens the system settings for the default notification channel. The last removes every
 * subscription after a confirmation: it starts FCMManagerService with REMOVE_ALL, shows a progress
 * dialog and waits for a local "RegIntentCompleted" broadcast, and only a success flag in that
 * broadcast leads to the local league and team subscriptions being deleted.
 */
package com.pelronex.tdapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.pelronex.tdapp.service.FCMManagerService;
import com.pelronex.tdapp.util.Subscriptions;

import java.io.File;

public class PrefFragment extends PreferenceFragment
{

    public static final String CURRENT_REGISTRATION = "currentRegId";

    /**
     * Held in a field, not a local, so both the completion receiver and onDestroy can dismiss it.
     */
    private ProgressDialog mProgDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        if(getActivity().getActionBar() != null)
        {
            getActivity().getActionBar().setTitle(getString(R.string.menu_settings));
        }

        Preference pref = findPreference("pref_app_clear_cache");

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The whole cache directory, itself included, is passed in, so success means the
                // directory itself was removed too.
                if(deleteDirectoryTree(getActivity().getCacheDir()))
                    Toast.makeText(getActivity(), getString(R.string.pref_clear_cache_success), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.pref_clear_cache_fail), Toast.LENGTH_SHORT).show();
                return true;
            }

        });

        pref = findPreference("pref_licenses_apache2");

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.pref_licenses_apache2_link)));
                startActivity(i);
                return true;
            }

        });

        pref = findPreference("pref_app_info_privacy");

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.pref_privacy_link)));
                startActivity(i);
                return true;
            }

        });

        // The channel-settings action and its channel-id extra exist only from Android O, so older
        // versions get no click handler for this entry.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final String channelId = getString(R.string.default_notification_channel_id);

            pref = findPreference("pref_notification_channel");

            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                    startActivity(intent);
                    return true;
                }

            });
        }

        pref = findPreference("pref_notification_unsub_all");

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.pref_notification_unsub_all_title);
                builder.setMessage(R.string.confirm_unsub_all);
                builder.setPositiveButton(R.string.confirm_unsub_all_yes, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Intent intent = new Intent(getActivity(), FCMManagerService.class);
                        intent.putExtra("RegIntentService.type", FCMManagerService.REMOVE_ALL);
                        getActivity().startService(intent);

                        // The dialog stays up until the completion broadcast arrives; nothing else
                        // dismisses it while the fragment lives.
                        mProgDialog = ProgressDialog.show(getActivity(), "", "Removing all subscriptions!");
                        // The application outlives this fragment, which may be gone when the outcome
                        // arrives.
                        final Context app = getActivity().getApplicationContext();
                        BroadcastReceiver regReceiver = new BroadcastReceiver()
                        {
                            @Override
                            public void onReceive(Context context, Intent intent)
                            {
                                if(intent.getBooleanExtra("RegIntentService.success", false))
                                {
                                    // The teams are cleared only if clearing the leagues
                                    // succeeded, because && stops at the first false, and either
                                    // failure gives the saving-error toast.
                                    boolean result = Subscriptions.deleteAllSubs(app, ListFragment.SUB_LEAGUES)
                                    && Subscriptions.deleteAllSubs(app, ListFragment.SUB_TEAMS);

                                    if(result)
                                        Toast.makeText(app, app.getString(R.string.unsub_success), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(app, app.getString(R.string.error_saving_sub), Toast.LENGTH_SHORT).show();
                                }
                                else
                                    Toast.makeText(app, app.getString(R.string.error_sending_sub), Toast.LENGTH_SHORT).show();
                                // The receiver unregisters itself after the first completion, so
                                // each confirmation handles exactly one result.
                                // LocalBroadcastManager.getInstance returns one process-wide
                                // instance, so unregistering through the application context
                                // reaches the registration made through the activity.
                                mProgDialog.dismiss();
                                LocalBroadcastManager.getInstance(app).unregisterReceiver(this);
                            }
                        };
                        // Registered after the service is started but on the same main thread, so
                        // a completion broadcast sent back through the local manager is still
                        // received.
                        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(regReceiver, new IntentFilter("RegIntentCompleted"));
                    }
                });
                builder.setNegativeButton(R.string.confirm_unsub_all_no, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // do nothing
                    }
                });

                builder.create().show();
                return true;
            }

        });

    }

    @Override
    public void onDestroy()
    {
        // The dialog's window goes with the activity; the receiver outlives it.
        if(mProgDialog != null)
            mProgDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. The result reports
     * only the top-level delete: for cache/a/b.txt it deletes b.txt, then a, then cache, and a
     * child that could not be deleted shows up only as the parent's delete returning false.
     */
    public static boolean deleteDirectoryTree(File directory)
    {
        if (directory.isDirectory())
        {
            for (File child : directory.listFiles())
            {
                deleteDirectoryTree(child);
            }
        }

        return directory.delete();
    }
}
