/*
 * Turns the match's streams into a live-stream menu and plays a chosen stream either embedded in
 * the match screen or in VideoActivity. setUpRunOnce must run first, because it looks up the
 * stream wrapper and the two menu items that runOnTick, stopVideo and loadEmbedVideo all use. On
 * each tick, runOnTick rebuilds the channel submenu from the HLS-capable streams, ordered by
 * viewer count. Picking a channel opens a dialog of qualities whose buttons play the selected one.
 * mVideoIsPlaying, the visibility of the two menu items and mEmbeddedVideoView are shared state
 * that loadEmbedVideo and stopVideo switch back and forth.
 */
package com.pelronex.tdapp.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelronex.tdapp.MainActivity;
import com.pelronex.tdapp.MatchFragment;
import com.pelronex.tdapp.R;
import com.pelronex.tdapp.VideoActivity;
import com.pelronex.tdapp.model.json.Stream;
import com.pelronex.tdapp.util.Formatters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StreamsViewTask extends MatchUpdateViewTask {
    private MenuItem mLiveMenu;
    private MenuItem mStopMenu;
    private LinearLayout mStreamWrapper;
    private VideoView mEmbeddedVideoView;
    /**
     * True between loadEmbedVideo and stopVideo; while it is set, runOnTick does not re-show the
     * live menu, so the stop item remains the video control on screen.
     */
    private Boolean mVideoIsPlaying;
    /**
     * Index into the sorted quality list of whichever dialog is open; one field serves every
     * dialog, is reset to 0 each time a dialog is built and is read by that dialog's buttons.
     */
    private int choice;

    public StreamsViewTask(MatchFragment fragment) {
        super(fragment);
    }

    @Override
    public void setUpRunOnce() {
        mStreamWrapper = (LinearLayout) getView().findViewById(R.id.stream_wrapper);
        mLiveMenu = getFragment().getMenu().findItem(R.id.menu_item_video);
        mStopMenu = getFragment().getMenu().findItem(R.id.menu_item_video_stop);

        // The stop item gets its listener once here, while the channel items get theirs in
        // runOnTick because the submenu is rebuilt on every tick.
        mStopMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                stopVideo();
                return true;
            }
        });

        // Set before the first tick because runOnTick negates this Boolean, and unboxing a null
        // would throw.
        mVideoIsPlaying = false;
    }

    @Override
    public void runOnTick(int status) {
        // Sort the streams by viewer count
        List<Stream> streams = Arrays.asList(getMatch().getCore().getStreams());
        // Descending by viewers, so the busiest channel becomes the first submenu entry; e.g. 900,
        // 50 and 3000 viewers end up as 3000, 900, 50. Arrays.asList is backed by the array, so
        // the sort reorders that array as well.
        Collections.sort(streams, new Comparator<Stream>() {
            public int compare(Stream a, Stream b) {
                if (a.getViewers() > b.getViewers()) {
                    return -1;
                } else {
                    if (a.getViewers() < b.getViewers()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Collect every stream that offers HLS playback.
        ArrayList<ChannelSet> channelSets = new ArrayList<>();
        for (final Stream stream : streams) {
            // The null check comes first because the HLS flag is a Boolean that may be absent; a
            // stream with the flag set but an empty HLS list is skipped too.
            if (stream.getHLSEnabled() != null &&
                    stream.getHLSEnabled()) {
                if (stream.getHLSStreams().length > 0) {
                    String channelName = stream.getChannelName();
                    // The language code is appended only when the language is confirmed; e.g. a
                    // channel named X with code en is listed as "X (en)".
                    if (stream.getConfirmedLanguage() && stream.getLanguageCode() != null) {
                        channelName = channelName + " (" + stream.getLanguageCode() + ")";
                    }
                    channelSets.add(
                            new ChannelSet(
                                    channelName,
                                    stream.getTitle(),
                                    stream.getHLSStreams(),
                                    stream.getProvider()
                            )
                    );
                }
            }
        }

        if (channelSets.size() > 0) {
            // Show the live menu item
            if (!mVideoIsPlaying) {
                mLiveMenu.setVisible(true);
            }

            // Update the channel menu
            SubMenu liveStreamsMenu = mLiveMenu.getSubMenu();
            // Clearing first stops the submenu from gaining a full extra set of entries on every
            // tick.
            liveStreamsMenu.clear();
            for (int i = 0; i < channelSets.size(); i++) {
                // The item id equals the index into channelSets, which is how findItem(i) below
                // and the listener's captured index reach the same channel.
                liveStreamsMenu.addSubMenu(0, i, 0, channelSets.get(i).channelName);

                // Add a click handler
                final int index = i;
                liveStreamsMenu.findItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each click builds a fresh dialog from the channelSets list captured on
                        // the tick that created this item.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        // Set title
                        builder.setTitle(channelSets.get(index).channelTitle);

                        // Sort the qualities by priority
                        final ArrayList<Stream.HLSStream> HLSStreams = new ArrayList<>();
                        Collections.addAll(HLSStreams, channelSets.get(index).HLSStreams);
                        // Higher Formatters.getPriority comes first because b is compared against
                        // a; e.g. priorities 1, 5, 3 become 5, 3, 1, so choice 0 means the
                        // top-priority quality.
                        Collections.sort(HLSStreams, new Comparator<Stream.HLSStream>() {
                            public int compare(Stream.HLSStream a, Stream.HLSStream b) {
                                return Formatters.getPriority(b.getQuality()) - Formatters.getPriority(a.getQuality());
                            }
                        });

                        ArrayList<String> streamQualities = new ArrayList<>();
                        for (Stream.HLSStream stream : HLSStreams) {
                            streamQualities.add(stream.getQuality());
                        }

                        builder.setNeutralButton(getString(R.string.stream_fullscreen), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Audio-only qualities never open VideoActivity; they go to the
                                // embedded player as the positive button does, and this branch
                                // sends no analytics event.
                                if (HLSStreams.get(choice).getQuality().contains("audio")) {
                                    loadEmbedVideo(HLSStreams.get(choice).getURL(), HLSStreams.get(choice).getQuality().contains("audio"));
                                } else {
                                    // The stream URL travels as the intent data and the channel
                                    // title as an extra.
                                    Intent intent = new Intent(getActivity(), VideoActivity.class)
                                            .setData(Uri.parse(HLSStreams.get(choice).getURL()))
                                            .putExtra("VideoActivity.Args.TITLE", channelSets.get(index).channelTitle);
                                    getFragment().startActivity(intent);

                                    // Google Analytics
                                    ((MainActivity)getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("Streams")
                                            .setAction("Play fullscreen")
                                            .setLabel(channelSets.get(index).provider + "," + channelSets.get(index).channelName)
                                            .setValue(1)
                                            .build());
                                }
                            }
                        });

                        builder.setPositiveButton(getString(R.string.stream_halfscreen), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Plays inside the match screen; the audio flag is true when the
                                // quality name contains "audio".
                                loadEmbedVideo(HLSStreams.get(choice).getURL(), HLSStreams.get(choice).getQuality().contains("audio"));

                                // Google Analytics
                                ((MainActivity)getActivity()).getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Streams")
                                        .setAction("Play embedded")
                                        .setLabel(channelSets.get(index).provider + "," + channelSets.get(index).channelName)
                                        .setValue(1)
                                        .build());
                            }
                        });

                        // Starts with nothing checked (-1). Until the user picks an item,
                        // choice is 0, the first (highest-priority) quality.
                        choice = 0;
                        // which is an index into streamQualities, built in the same order as
                        // HLSStreams, so the buttons can index HLSStreams with choice directly.
                        builder.setSingleChoiceItems(streamQualities.toArray(new CharSequence[0]), -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                choice = which;
                            }
                        });

                        // Create the dialog
                        builder.create().show();

                        return true;
                    }
                });
            }
        } else {
            // Hide the live menu item
            mLiveMenu.setVisible(false);
        }
    }

    @Override
    public boolean shouldRun(int status) {
        // Runs whatever the status is, so the stream menu is kept in step with the match data at
        // every stage.
        return true;
    }

    private void stopVideo() {
        mVideoIsPlaying = false;
        if (mEmbeddedVideoView != null) {
            mEmbeddedVideoView.stopPlayback();
        }
        // Removing the views also takes the VideoView out of the layout; the next loadEmbedVideo
        // creates a new one.
        mStreamWrapper.removeAllViews();
        // Shown without checking for channels; the next runOnTick hides it again if no HLS channel
        // remains.
        mLiveMenu.setVisible(true);
        mStopMenu.setVisible(false);
    }

    private void loadEmbedVideo(final String url, final Boolean audio) {
        mLiveMenu.setVisible(false);
        mStopMenu.setVisible(true);
        mVideoIsPlaying = true;
        // A new VideoView is made for each playback and replaces whatever the wrapper held.
        mEmbeddedVideoView = new VideoView(getActivity());
        mStreamWrapper.removeAllViews();
        mStreamWrapper.addView(mEmbeddedVideoView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Audio-only streams get a view one pixel high, so the player stays in the layout while
        // taking up almost no screen space.
        if (audio) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );
        }
        mEmbeddedVideoView.setLayoutParams(params);

        // Start the video
        final ProgressDialog dialog = startVideo(getActivity(), mEmbeddedVideoView, url, audio);

        // Returning true from this listener tells MediaPlayer the error has been handled.
        mEmbeddedVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // The loading dialog is not cancelable, so it has to be dismissed here or it would
                // stay over the screen.
                dialog.dismiss();
                stopVideo();

                showVideoError(getActivity(), url);

                return true;
            }
        });
    }

    /**
     * The loading dialog blocks the screen until onPrepared dismisses it. It is returned so the
     * caller can also dismiss it if an error occurs.
     */
    public static ProgressDialog startVideo(Activity activity, VideoView videoView, String url, boolean onlyAudio) {
        // Prepare the video to play
        videoView.setMediaController(new MediaController(activity));
        videoView.setVideoPath(url);
        videoView.start();

        final ProgressDialog dialog = new ProgressDialog(activity);
        // The loading message depends on the audio flag alone, not on the URL.
        if (onlyAudio) {
            dialog.setMessage(activity.getString(R.string.stream_loading_audio));
        } else {
            dialog.setMessage(activity.getString(R.string.stream_loading_video));
        }
        // Not cancelable, so only onPrepared or the caller's error handler can close it.
        dialog.setCancelable(false);
        dialog.show();

        // Attached after start(); the dialog is dismissed once the media reports it is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Shows the generic stream error message as a long toast.
     */
    public static void showVideoError(Context context, String url) {
        Toast.makeText(
                context,
                context.getString(R.string.stream_error_message),
                Toast.LENGTH_LONG
        )
                .show();
    }

    /**
     * Per-channel data captured by the menu listeners; provider falls back to "Not Specified", so
     * the analytics label has text even when the stream names no provider.
     */
    private class ChannelSet {
        public String channelName;
        public String channelTitle;
        public Stream.HLSStream[] HLSStreams;
        public String provider;

        private ChannelSet(String channelName, String channelTitle, Stream.HLSStream[] HLSStreams, String provider) {
            this.channelName = channelName;
            this.channelTitle = channelTitle;
            this.HLSStreams = HLSStreams;
            if (provider != null) {
                this.provider = provider;
            } else {
                this.provider = "Not Specified";
            }
        }
    }
}
