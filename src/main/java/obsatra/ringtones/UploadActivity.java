/*
 * Lets the user pick a stretch of an audio file on a scrolling waveform, play it back, and send
 * that stretch with form details to a server. onCreate builds the views and then starts two
 * background threads: one prepares a MediaPlayer for the whole file, and one parses the file into
 * a CheapSoundFile while a cancelable progress dialog runs. When parsing finishes, the UI thread
 * sets up the waveform and a default selection. After that, touch, key and draw callbacks change
 * startPos, endPos and offset and call updateDisplay, which eases the view toward offsetGoal and
 * places the two markers. The upload button opens a form activity, and its result starts an upload
 * thread for the frames between the markers.
 */
package obsatra.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import obsatra.ringtones.upload.CheapSoundFile;
import obsatra.ringtones.upload.MarkerPanel;
import obsatra.ringtones.upload.SeekTest;
import obsatra.ringtones.upload.SongMetadataReader;
import obsatra.ringtones.upload.WavePanel;

public class UploadActivity extends Activity
{
    /**
     * Tag for this screen's log messages.
     */
    protected static final String LOG_TAG = "Upload Activity";
    
    /**
     * Set while a marker is being moved with keys, and cleared on key-up or focus; while set,
     * waveformDraw does not call updateDisplay to keep easing offset toward offsetGoal.
     */
    private boolean isKeyDown;
    private CheapSoundFile soundFile;
    private File mFile;
    private SongMetadataReader metadataReader;
    /**
     * Current horizontal scroll of the waveform, in waveform pixels; updateDisplay moves it
     * stepwise toward offsetGoal unless a drag is in progress.
     */
    private int offset;
    private int offsetGoal;
    /**
     * Milliseconds to add to the player's reported position. It is zero when the whole file is
     * loaded, and playStartMsec when only a byte range was given to the player, whose clock then
     * starts at zero.
     */
    private int playStartOffset;
    /**
     * Measured waveform width, refreshed on every waveformDraw; views are centred by subtracting
     * width / 2.
     */
    private int width;
    private WavePanel wavePanel;
    private MarkerPanel startMarker;
    private MarkerPanel endMarker;
    /**
     * Playback range in milliseconds; updateDisplay pauses once the adjusted position reaches
     * playEndMsec.
     */
    private int playStartMsec;
    private int playEndMsec;

    /**
     * Filled in by the player-preparing thread from SeekTest; it decides in onPlay whether a byte
     * range of the file is handed to the player.
     */
    private boolean canSeekAccurately;
    private float touchStart;
    private float scale;
    /**
     * Selection bounds in waveform pixels, kept within 0..maxPos by trap or explicit clamps.
     */
    private int startPos;
    private int endPos;
    /**
     * Returned from the load progress listener, so cancelling the loading dialog makes the
     * listener return false; afterwards it decides between showing the waveform and finishing.
     */
    private boolean isLoadingKeepGoing;
    private boolean isPlaying;
    private MediaPlayer player;
    private boolean isDragging;
    /**
     * Values captured when a drag starts, so each move event is applied as a delta from the drag
     * origin rather than piling up small steps.
     */
    private int touchInitialEndPos;
    private int touchInitialStartPos;
    private int touchInitialOffset;
    /**
     * Last valid waveform pixel position, taken from wavePanel.maxPos() once the sound file is
     * loaded.
     */
    private int maxPos;
    /**
     * Created on the UI thread in loadUi, so Runnables posted from worker threads run on the UI
     * thread.
     */
    private Handler handler;
    private TextView info;
    private long loadingLastUpdateTime;
    private ProgressDialog progressDialog;
    
    private TextView mFileNamePanel;
    private Button playBtn;
    private Button uploadBtn;
    private Button openBtn;
    
    private static final int UPLOAD_MP3_FORM_REQUEST_CODE = 0;
    /**
     * Vertical margins in layout pixels: the start marker sits this far from the top of the layout
     * and the end marker this far above the waveform's bottom.
     */
    private static final int K_MARKER_TOP_OFFSET = 10;
    private static final int K_MARKER_BOTTOM_OFFSET = 10;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The views must exist before loadFromFile, because it writes the title into
        // mFileNamePanel and the worker threads post to handler.
        loadUi();
        loadFromFile();
    }

    /**
     * Inflates the layout, wires buttons, waveform and markers to this activity's listeners, reads
     * the display density used for waveform heights, and draws once.
     */
    private void loadUi()
    {
        setContentView( R.layout.upload );
        info = (TextView) findViewById( R.id.info );

        mFileNamePanel = (TextView) findViewById( R.id.file_name );
        playBtn = (Button) findViewById( R.id.play_btn );
        uploadBtn = (Button) findViewById( R.id.upload_btn );
        openBtn = (Button) findViewById( R.id.openfile_btn );
        playBtn.setOnClickListener( mOnClickListener );
        uploadBtn.setOnClickListener( mOnClickListener );
        openBtn.setOnClickListener( mOnClickListener );
        enableDisableButtons();

        handler = new Handler();

        scale = getResources().getDisplayMetrics().density;
        wavePanel = (WavePanel) findViewById( R.id.wave_panel );
        wavePanel.setListener( wavePanelListener );
        // The panel is set up here only if a sound file is already present; otherwise
        // finishOpeningSoundFile does it after loading.
        if ( soundFile != null )
        {
            wavePanel.setSoundFile( soundFile );
            wavePanel.recomputeHeights( scale );
            maxPos = wavePanel.maxPos();
        }

        startMarker = (MarkerPanel) findViewById( R.id.start_marker );
        startMarker.setListener( markerListener );
        // Markers start fully opaque; updateDisplay later hides one by setting alpha 0 when it
        // scrolls off the left edge.
        startMarker.setAlpha( 255 );
        // Markers take focus, including in touch mode, so key events and markerFocus can target
        // them.
        startMarker.setFocusable( true );
        startMarker.setFocusableInTouchMode( true );

        endMarker = (MarkerPanel) findViewById( R.id.end_marker );
        endMarker.setListener( markerListener );
        endMarker.setAlpha( 255 );
        endMarker.setFocusable( true );
        endMarker.setFocusableInTouchMode( true );

        updateDisplay();
    }

    /**
     * Reads the file path from the "fileName" extra, shows title and artist, then runs player
     * preparation and sound-file parsing on two separate threads.
     */
    private void loadFromFile()
    {
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        String fileName = null;
        if ( extra != null )
            fileName = extra.getString( "fileName" );
        mFile = new File( fileName );
        metadataReader = new SongMetadataReader( this, fileName );
        String title = metadataReader.title;
        if ( metadataReader.artist != null && metadataReader.artist.length() > 0 )
        {
            // The artist is appended only when it is non-empty, giving for example "Song - Band";
            // otherwise only the title is shown.
            title += " - " + metadataReader.artist;
        }
        mFileNamePanel.setText( title );

        loadingLastUpdateTime = System.currentTimeMillis();
        isLoadingKeepGoing = true;
        progressDialog = new ProgressDialog( UploadActivity.this );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        progressDialog.setTitle( R.string.mp3_loading_dialog_title );
        progressDialog.setCancelable( true );
        progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
        {
            public void onCancel( DialogInterface dialog )
            {
                isLoadingKeepGoing = false;
            }
        } );
        progressDialog.show();

        final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener()
        {
            public boolean reportProgress( double fractionComplete )
            {
                long now = System.currentTimeMillis();
                // Throttles dialog updates to at most one every 100 ms. With max 100 and a
                // fraction of 0.42, the bar is set to 42.
                if ( now - loadingLastUpdateTime > 100 )
                {
                    progressDialog.setProgress( (int) (progressDialog.getMax() * fractionComplete) );
                    loadingLastUpdateTime = now;
                }
                // Returning false asks the parser to stop early, which happens once the user
                // cancels the dialog.
                return isLoadingKeepGoing;
            }
        };
        canSeekAccurately = false;
        // Prepare the media player in a background thread
        Thread t = new Thread()
        {
            public void run()
            {
                // The seek test reads this activity's private preferences, so it runs on this
                // worker thread together with the slow prepare call.
                canSeekAccurately = SeekTest.CanSeekAccurately( getPreferences( Context.MODE_PRIVATE ) );
                try
                {
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource( mFile.getAbsolutePath() );
                    player.setAudioStreamType( AudioManager.STREAM_MUSIC );
                    player.prepare();
                    // The same monitor as onPlay, handlePause and onDestroy. If the activity is
                    // already finishing, onDestroy may have run and found no player, so the new
                    // player is released here instead of being stored and never freed.
                    synchronized ( UploadActivity.this )
                    {
                        if ( isFinishing() )
                            player.release();
                        else
                            UploadActivity.this.player = player;
                    }
                }
                catch ( final java.io.IOException e )
                {
                }
            }
        };
        t.start();

        // Load the sound file in a background thread
        Thread t2 = new Thread()
        {
            public void run()
            {
                try
                {
                    // Parses the whole file on this thread; the listener above feeds the dialog
                    // and can abort the parse.
                    soundFile = CheapSoundFile.create( mFile.getAbsolutePath(), listener );
                    if ( soundFile == null )
                    {
                        progressDialog.dismiss();
                        Log.d( LOG_TAG, "sound file create error" );
                        return;
                    }
                }
                catch ( final Exception e )
                {
                    progressDialog.dismiss();
                    // Exception text is written to the info view through handler, because views
                    // may only be touched on the UI thread.
                    handler.post( new Runnable()
                    {
                        public void run()
                        {
                            info.setText( e.toString() );
                        }
                    } );
                    return;
                }
                progressDialog.dismiss();
                // A parse that completes after a cancel still ends here; a cancel closes the
                // screen, otherwise the waveform setup is posted to the UI thread.
                if ( isLoadingKeepGoing )
                {
                    handler.post( new Runnable()
                    {
                        public void run()
                        {
                            finishOpeningSoundFile();
                        }
                    } );
                }
                else
                {
                    finish();
                }
            }
        };
        t2.start();
    }

    /**
     * Syncs the view with the state: follows playback, eases offset toward offsetGoal, hands
     * selection and offset to the waveform, and lays out both markers in an AbsoluteLayout.
     */
    private void updateDisplay()
    {
        if ( isPlaying )
        {
            // The player position plus playStartOffset gives the position in the whole file, which
            // is converted to pixels and centred by setting the goal to that pixel minus half the
            // width.
            int now = player.getCurrentPosition() + playStartOffset;
            int frames = wavePanel.millisecsToPixels( now );
            wavePanel.setPlayback( frames );
            setOffsetGoalNoUpdate( frames - width / 2 );
            if ( now >= playEndMsec )
            {
                handlePause();
            }
        }

        if ( !isDragging )
        {
            // Each call moves offset by a tenth of the remaining distance, rounded toward zero, or
            // by one pixel when within ten. For example, a gap of 55 gives a step of 5, a gap of 7
            // gives 1, and a gap of -25 gives -2, so repeated redraws slow down near the goal.
            int offsetDelta = offsetGoal - offset;
            if ( offsetDelta > 10 )
                offsetDelta = offsetDelta / 10;
            else if ( offsetDelta > 0 )
                offsetDelta = 1;
            else if ( offsetDelta < -10 )
                offsetDelta = offsetDelta / 10;
            else if ( offsetDelta < 0 )
                offsetDelta = -1;
            else
                offsetDelta = 0;
            offset += offsetDelta;
        }
        wavePanel.setParameters( startPos, endPos, offset );
        wavePanel.invalidate();

        // Centres the start marker on startPos. The marker width is an int, so Math.round has no
        // effect and w / 2 is integer division: for w = 20 the marker sits at startPos - offset -
        // 10.
        int startX = startPos - offset - Math.round( startMarker.getWidth() / 2 );

        // Once the whole marker lies left of the view it is made invisible and pinned at x = 0,
        // rather than being laid out at a negative position.
        if ( startX + startMarker.getWidth() >= 0 )
        {
            startMarker.setAlpha( 255 );
        }
        else
        {
            startMarker.setAlpha( 0 );
            startX = 0;
        }
        // Also centres the end marker: endPos - offset - w + w / 2, which for w = 20 gives endPos
        // - offset - 10.
        int endX = endPos - offset - endMarker.getWidth() + Math.round( endMarker.getWidth() / 2 );
        if ( endX + endMarker.getWidth() >= 0 )
        {
            endMarker.setAlpha( 255 );
        }
        else
        {
            endMarker.setAlpha( 0 );
            endX = 0;
        }
        startMarker.setLayoutParams( new AbsoluteLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, startX, K_MARKER_TOP_OFFSET ) );
        // The end marker is placed against the bottom of the waveform, using the waveform's and
        // the marker's measured heights minus the bottom margin.
        endMarker.setLayoutParams( new AbsoluteLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, endX, wavePanel.getMeasuredHeight() - endMarker.getHeight()
                - K_MARKER_BOTTOM_OFFSET ) );
    }

    private OnClickListener mOnClickListener = new OnClickListener()
    {
        public void onClick( View sender )
        {
            // Play always starts at the selection start; onPlay pauses instead if playback is
            // already running.
            if ( sender.getId() == R.id.play_btn )
            {
                onPlay( startPos );
            }
            else if ( sender.getId() == R.id.upload_btn )
            {
                double startTime = wavePanel.pixelsToSeconds( startPos );
                double endTime = wavePanel.pixelsToSeconds( endPos );
                // The selection length is rounded to whole seconds by adding 0.5 and truncating,
                // so 30.4 s becomes 30 and passes, while 30.5 s becomes 31 and shows the warning.
                int playTime = (int) (endTime - startTime + 0.5);
                if ( playTime > 30 )
                {
                    new AlertDialog.Builder( UploadActivity.this ).setTitle( "Warning!" ).setMessage(
                            "Please upload mp3 clip less than 30 seconds long!" ).setPositiveButton( "  Okay  ", null ).show();
                }
                else
                {
                    upload();
                }
            }
            else if ( sender.getId() == R.id.openfile_btn )
            {
                // The open-file button just closes this screen.
                finish();
            }
        }
    };

    /**
     * Only toggles the play button label between Pause and Play, based on the live player state.
     */
    private void enableDisableButtons()
    {
        if ( player != null && player.isPlaying() )
        {
            playBtn.setText( "Pause" );
        }
        else
        {
            playBtn.setText( "Play" );
        }
    }

    /**
     * Runs on the UI thread after parsing: attaches the sound file to the panel, resets scroll and
     * drag state, selects the first 15 seconds and shows rate, bitrate and length.
     */
    private void finishOpeningSoundFile()
    {
        wavePanel.setSoundFile( soundFile );
        wavePanel.recomputeHeights( scale );

        maxPos = wavePanel.maxPos();
        isDragging = false;
        offset = 0;
        offsetGoal = 0;
        resetPositions();
        // For a clip shorter than 15 seconds, the default end is clamped to the last pixel.
        if ( endPos > maxPos )
        {
            endPos = maxPos;
        }
        StringBuffer info = new StringBuffer();
        info.append( soundFile.getSampleRate() ).append( " Hz, " ).append( soundFile.getAvgBitrateKbps() ).append( " kbps, " ).append( formatTime( maxPos ) ).append( " seconds" );
        this.info.setText( info.toString() );
        updateDisplay();
    }

    /**
     * Converts a pixel position to whole seconds, rounded to the nearest second; it returns an
     * empty string until the panel reports that it is initialized.
     */
    private String formatTime( int pixels )
    {
        String ret = "";
        if ( wavePanel != null && wavePanel.isInitialized() )
        {
            long time = Math.round( wavePanel.pixelsToSeconds( pixels ) );
            ret = String.valueOf( time );
        }
        return ret;
    }

    private void resetPositions()
    {
        // The default selection runs from 0 to 15 seconds, converted to pixels by the panel.
        startPos = wavePanel.secondsToPixels( 0.0 );
        endPos = wavePanel.secondsToPixels( 15.0 );
    }

    /**
     * Pauses the player, clears the playback cursor (-1), resets the flag and label; it is used
     * for a user pause, the end of the range and completion.
     */
    private synchronized void handlePause()
    {
        if ( player != null && player.isPlaying() )
        {
            player.pause();
        }
        wavePanel.setPlayback( -1 );
        isPlaying = false;
        enableDisableButtons();
    }

    /**
     * Clamps a pixel position into 0..maxPos. With maxPos 1000, -5 becomes 0 and 1200 becomes
     * 1000.
     */
    private int trap( int b )
    {
        if ( b < 0 )
            b = 0;
        if ( b > maxPos )
            b = maxPos;
        return b;
    }

    /**
     * These helpers aim the view so the chosen marker ends up centred; the NoUpdate forms only set
     * the goal and leave the redraw to a later call.
     */
    private void setOffsetGoalStart()
    {
        setOffsetGoal( startPos - width / 2 );
    }

    private void setOffsetGoalStartNoUpdate()
    {
        setOffsetGoalNoUpdate( startPos - width / 2 );
    }

    private void setOffsetGoalEnd()
    {
        setOffsetGoal( endPos - width / 2 );
    }

    private void setOffsetGoalEndNoUpdate()
    {
        setOffsetGoalNoUpdate( endPos - width / 2 );
    }

    private void setOffsetGoal( int offset )
    {
        setOffsetGoalNoUpdate( offset );
        updateDisplay();
    }

    /**
     * Ignored during a drag so the user's scroll is not overridden. Otherwise the goal is clamped
     * so the view centre stays within 0..maxPos: with width 400 and maxPos 1000, a goal of 900
     * becomes 800, and -50 becomes 0.
     */
    private void setOffsetGoalNoUpdate( int offset )
    {
        if ( isDragging )
        {
            return;
        }
        offsetGoal = offset;
        if ( offsetGoal + width / 2 > maxPos )
            offsetGoal = maxPos - width / 2;
        if ( offsetGoal < 0 )
            offsetGoal = 0;
    }

    /**
     * Toggles playback. It starts at startPosition and stops at the selection start, the file end
     * or the selection end, depending on where startPosition lies relative to the selection.
     */
    private synchronized void onPlay( int startPosition )
    {
        if ( isPlaying )
        {
            handlePause();
            return;
        }
        // Playback is only possible once the preparing thread has stored the player.
        if ( player == null )
        {
            // the player is not ready yet
            return;
        }
        try
        {
            playStartMsec = wavePanel.pixelsToMillisecs( startPosition );
            if ( startPosition < startPos )
            {
                playEndMsec = wavePanel.pixelsToMillisecs( startPos );
            }
            else if ( startPosition > endPos )
            {
                playEndMsec = wavePanel.pixelsToMillisecs( maxPos );
            }
            else
            {
                playEndMsec = wavePanel.pixelsToMillisecs( endPos );
            }
            playStartOffset = 0;

            // Milliseconds are turned into frame indexes and then into byte offsets that can be
            // sought to; a negative offset means no usable byte position, and the whole file is
            // then played with seekTo instead.
            int startFrame = wavePanel.secondsToFrames( playStartMsec * 0.001 );
            int endFrame = wavePanel.secondsToFrames( playEndMsec * 0.001 );
            int startByte = soundFile.getSeekableFrameOffset( startFrame );
            int endByte = soundFile.getSeekableFrameOffset( endFrame );
            if ( canSeekAccurately && startByte >= 0 && endByte >= 0 )
            {
                try
                {
                    player.reset();
                    player.setAudioStreamType( AudioManager.STREAM_MUSIC );
                    FileInputStream subsetInputStream = new FileInputStream( mFile.getAbsolutePath() );
                    try
                    {
                        // Only the byte range between the two frames is given to the player, so
                        // its clock starts at zero and playStartOffset is set to make up for it.
                        player.setDataSource( subsetInputStream.getFD(), startByte, endByte - startByte );
                    }
                    finally
                    {
                        subsetInputStream.close();
                    }
                    player.prepare();
                    playStartOffset = playStartMsec;
                }
                catch ( Exception e )
                {
                    Log.e( LOG_TAG, "Exception trying to play file subset", e );
                    // If playing the byte range fails, the whole file is reloaded and the offset
                    // goes back to zero, so the seekTo below is used.
                    player.reset();
                    player.setAudioStreamType( AudioManager.STREAM_MUSIC );
                    player.setDataSource( mFile.getAbsolutePath() );
                    player.prepare();
                    playStartOffset = 0;
                }
            }

            // When the data ends before playEndMsec is reached, completion also goes through
            // handlePause, so the flag and label stay in sync.
            player.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
            {
                synchronized public void onCompletion( MediaPlayer mediaPlayer )
                {
                    handlePause();
                }
            } );
            isPlaying = true;

            // A non-zero offset means the player already begins at the range start, so seeking is
            // only needed for the whole-file case.
            if ( playStartOffset == 0 )
            {
                player.seekTo( playStartMsec );
            }
            player.start();
            updateDisplay();
            enableDisableButtons();
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * Dragging the waveform scrolls it directly: offset follows the finger and is clamped by trap,
     * and on release the goal is set to where the drag stopped so the easing does not pull it
     * back.
     */
    private WavePanel.WaveformListener wavePanelListener = new WavePanel.WaveformListener()
    {
        public void waveformTouchStart( float x )
        {
            isDragging = true;
            touchStart = x;
            touchInitialOffset = offset;
        }

        public void waveformTouchMove( float x )
        {
            // Moving the finger left increases offset. For example, starting at offset 200 with
            // touchStart 300 and x 250 gives offset 250.
            offset = trap( (int) (touchInitialOffset + (touchStart - x)) );
            updateDisplay();
        }

        public void waveformTouchEnd()
        {
            isDragging = false;
            offsetGoal = offset;
        }

        public void waveformDraw()
        {
            // Each redraw refreshes the width and, while offset has not reached its goal (and no
            // key is held) or playback runs, calls updateDisplay again, which moves one easing
            // step and invalidates the panel once more.
            width = wavePanel.getMeasuredWidth();
            if ( offsetGoal != offset && !isKeyDown )
                updateDisplay();
            else if ( isPlaying )
                updateDisplay();
        }
    };

    /**
     * Marker callbacks for touch, key and focus changes; the start marker moves the whole
     * selection, while the end marker only resizes it.
     */
    private MarkerPanel.MarkerListener markerListener = new MarkerPanel.MarkerListener()
    {
        public void markerTouchStart( MarkerPanel marker, float x )
        {
            isDragging = true;
            touchStart = x;
            touchInitialStartPos = startPos;
            touchInitialEndPos = endPos;
        }

        public void markerTouchMove( MarkerPanel marker, float x )
        {
            float delta = x - touchStart;
            if ( marker == startMarker )
            {
                // Both bounds shift by the same drag delta, each clamped on its own, so near the
                // edges the selection can shrink.
                startPos = trap( (int) (touchInitialStartPos + delta) );
                endPos = trap( (int) (touchInitialEndPos + delta) );
            }
            else
            {
                endPos = trap( (int) (touchInitialEndPos + delta) );
                // The end marker cannot be dragged before the start.
                if ( endPos < startPos )
                    endPos = startPos;
            }
            updateDisplay();
        }

        public void markerTouchEnd( MarkerPanel marker )
        {
            isDragging = false;
            if ( marker == startMarker )
            {
                setOffsetGoalStart();
            }
            else
            {
                setOffsetGoalEnd();
            }
        }

        public void markerLeft( MarkerPanel marker, int velocity )
        {
            isKeyDown = true;

            if ( marker == startMarker )
            {
                // The end moves by the distance the start actually moved after clamping: with
                // startPos 5, endPos 50 and velocity 10, start becomes 0 and end becomes 45.
                int saveStart = startPos;
                startPos = trap( startPos - velocity );
                endPos = trap( endPos - (saveStart - startPos) );
                setOffsetGoalStart();
            }
            if ( marker == endMarker )
            {
                // When both markers coincide, pressing left on the end marker pushes both back
                // together.
                if ( endPos == startPos )
                {
                    startPos = trap( startPos - velocity );
                    endPos = startPos;
                }
                else
                {
                    endPos = trap( endPos - velocity );
                }
                setOffsetGoalEnd();
            }
            updateDisplay();
        }

        public void markerRight( MarkerPanel marker, int velocity )
        {
            isKeyDown = true;
            if ( marker == startMarker )
            {
                int saveStart = startPos;
                startPos += velocity;
                if ( startPos > maxPos )
                    startPos = maxPos;
                // Same rule going right: the end follows the start's clamped movement, then is
                // clamped to maxPos itself.
                endPos += (startPos - saveStart);
                if ( endPos > maxPos )
                    endPos = maxPos;
                setOffsetGoalStart();
            }
            if ( marker == endMarker )
            {
                endPos += velocity;
                if ( endPos > maxPos )
                    endPos = maxPos;
                setOffsetGoalEnd();
            }
            updateDisplay();
        }

        public void markerEnter( MarkerPanel marker )
        {
        }

        // Releasing the key lets the waveformDraw easing run again, and this call restarts it.
        public void markerKeyUp()
        {
            isKeyDown = false;
            updateDisplay();
        }

        public void markerDraw()
        {
        }

        // Focusing a marker aims the view at it without drawing at once; the redraw is posted 100
        // ms later on the UI thread's handler.
        public void markerFocus( MarkerPanel marker )
        {
            isKeyDown = false;
            if ( marker == startMarker )
                setOffsetGoalStartNoUpdate();
            else
                setOffsetGoalEndNoUpdate();
            // Delay updating the display briefly
            new Handler().postDelayed( new Runnable()
            {
                public void run()
                {
                    updateDisplay();
                }
            }, 100 );
        }

    };

    /**
     * Opens the upload form, passing the file's title and artist as extras; its result arrives in
     * onActivityResult.
     */
    private void upload()
    {
        Intent myIntent = new Intent( this, UploadMP3FormActivity.class );
        myIntent.putExtra("title", metadataReader.title);
        myIntent.putExtra("artist", metadataReader.artist);
        startActivityForResult( myIntent, UPLOAD_MP3_FORM_REQUEST_CODE );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Only a form that returns RESULT_OK starts the upload; other request codes go to the base
        // class.
        if ( requestCode == UPLOAD_MP3_FORM_REQUEST_CODE )
        {
            if ( resultCode == RESULT_OK )
            {
                Bundle map = data.getExtras();
                uploadTask( map );
            }
        }
        else
        {
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

    /**
     * Converts the selection to frame indexes, builds the POST fields from the form extras (its
     * "category" is sent as "categories") plus the stored user name and Main's password, each
     * passed through Utils.encode, then uploads on a worker thread under a modal dialog.
     */
    protected void uploadTask( final Bundle map )
    {
        final double startTime = wavePanel.pixelsToSeconds( startPos );
        final double endTime = wavePanel.pixelsToSeconds( endPos );
        final int startFrame = wavePanel.secondsToFrames( startTime );
        final int endFrame = wavePanel.secondsToFrames( endTime );
        final int totalPlayTime = (int) (endTime - startTime + 0.5);

        final HashMap<String, String> para = new HashMap<String, String>();
        para.put( "title", map.getString( "title" ) );
        para.put( "artist", map.getString( "artist" ) );
        para.put( "categories", map.getString( "category" ) );

        final SharedPreferences prefs = getSharedPreferences( "com.obsatra.prefs", Context.MODE_PRIVATE );
        String name = prefs.getString( "username", null );
        String password = Main.password;

        para.put( "username", Utils.encode( name ) );
        para.put( "password", Utils.encode( password ) );
        // Show the progress dialog
        progressDialog = new ProgressDialog( UploadActivity.this );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        progressDialog.setTitle( R.string.uploading_dialog_title );
        progressDialog.setIndeterminate( true );
        // The dialog cannot be cancelled, so the screen stays blocked until the finally block
        // dismisses it.
        progressDialog.setCancelable( false );
        progressDialog.show();

        Thread t2 = new Thread()
        {
            public void run()
            {
                try
                {
                    String url = "http://music.ringtone-upload.example/android/upload_android.php";
                    // Sends only the frames from startFrame, endFrame - startFrame frames long,
                    // together with the fields; the response text is returned.
                    String html = soundFile.uploadFile( url, para, startFrame, endFrame - startFrame );
                    // Success is detected by a fixed phrase in the response; any other text is
                    // shown as a failure.
                    if(html.contains( "uploading is ok" ))
                    	handler.post( new Runnable()
                        {
                            public void run()
                            {
                                showInfo( "Uploading successed" );
                           }
                       } );
                    else
                    	handler.post( new Runnable()
                        {
                            public void run()
                            {
                                showInfo( "Uploading failed!  Please try again!" );
                           }
                       } );
                    Log.d("ringtones.login", html);
                }

                catch ( Exception e )
                {
					Log.e(LOG_TAG, e.getMessage(), e);
					
                    // Network or parse exceptions are logged and reported to the user as a
                    // temporary problem, again through handler.
                    handler.post( new Runnable()
                    {
                        public void run()
                        {
                            showInfo( "Temporary technical problem!  Please try again!" );
                        }
                    } );
                }
                finally{
                	progressDialog.dismiss();
                }
            }
        };
        t2.start();
    }

    /**
     * Shows a message as the title of a dialog that can only be closed with its button.
     */
    private void showInfo( String errorInfo )
    {
        new AlertDialog.Builder( this ).setTitle( errorInfo ).setPositiveButton( "ok", null ).setCancelable( false ).show();
    }
    
    /**
     * Synchronized with the player thread, onPlay and handlePause, so the player is released once
     * and set to null for any later checks.
     */
    @Override
    protected synchronized void onDestroy() 
    {
    	super.onDestroy();
    	if ( player != null ) 
    	{
    		player.release();
    		player = null;
    	}
    }
    
    
}
