package obsatra.ringtones.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import obsatra.ringtones.R;

/**
 * Draws the loudness of a sound file's frames, one frame to a pixel at the given density, with
 * the part between the two markers' positions in the selected colour and the playback line.
 * Touches are handed to a WaveformListener.
 */
public class WavePanel extends View {
	public interface WaveformListener {
		void waveformTouchStart(float x);

		void waveformTouchMove(float x);

		void waveformTouchEnd();

		void waveformDraw();
	}

	private final Paint selected = new Paint();
	private final Paint unselected = new Paint();
	private final Paint background = new Paint();
	private final Paint playback = new Paint();
	private final Paint grid = new Paint();
	private WaveformListener listener;
	private CheapSoundFile soundFile;
	private float[] heights;
	private int selectionStart;
	private int selectionEnd;
	private int offset;
	private int playbackPos = -1;

	public WavePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		selected.setColor(getResources().getColor(R.color.waveform_selected));
		unselected.setColor(getResources().getColor(R.color.waveform_unselected));
		background.setColor(getResources().getColor(R.color.waveform_unselected_bkgnd_overlay));
		playback.setColor(getResources().getColor(R.color.playback_indicator));
		grid.setColor(getResources().getColor(R.color.grid_line));
	}

	public void setListener(WaveformListener listener) {
		this.listener = listener;
	}

	public void setSoundFile(CheapSoundFile soundFile) {
		this.soundFile = soundFile;
		heights = null;
	}

	/**
	 * Scales each frame's gain to a height from 0 to 1 over the file's range of gains. The line
	 * width follows the screen density.
	 */
	public void recomputeHeights(float density) {
		int[] gains = soundFile.getFrameGains();
		int min = 255, max = 0;
		for (int g : gains) {
			min = Math.min(min, g);
			max = Math.max(max, g);
		}
		float[] h = new float[gains.length];
		for (int i = 0; i < h.length; i++)
			h[i] = max > min ? (gains[i] - min) / (float) (max - min) : 0.5f;
		selected.setStrokeWidth(density);
		unselected.setStrokeWidth(density);
		heights = h;
	}

	public boolean isInitialized() {
		return heights != null;
	}

	public int maxPos() {
		return soundFile.getNumFrames();
	}

	public int secondsToFrames(double seconds) {
		return (int) (seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
	}

	public int secondsToPixels(double seconds) {
		return secondsToFrames(seconds);
	}

	public double pixelsToSeconds(int pixels) {
		return pixels * (double) soundFile.getSamplesPerFrame() / soundFile.getSampleRate();
	}

	public int millisecsToPixels(int msecs) {
		return secondsToPixels(msecs / 1000.0);
	}

	public int pixelsToMillisecs(int pixels) {
		return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
	}

	public void setParameters(int start, int end, int offset) {
		selectionStart = start;
		selectionEnd = end;
		this.offset = offset;
	}

	/** The frame at which the playback line is drawn; -1 hides it. */
	public void setPlayback(int pos) {
		playbackPos = pos;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int center = getMeasuredHeight() / 2;
		canvas.drawRect(0, 0, width, getMeasuredHeight(), background);
		canvas.drawLine(0, center, width, center, grid);
		if (heights != null) {
			for (int x = 0; x < width && offset + x < heights.length; x++) {
				int frame = offset + x;
				if (frame < 0)
					continue;
				float h = heights[frame] * (center - 1);
				Paint paint = frame >= selectionStart && frame < selectionEnd ? selected : unselected;
				canvas.drawLine(x, center - h, x, center + 1 + h, paint);
			}
		}
		if (playbackPos >= offset && playbackPos - offset < width)
			canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, getMeasuredHeight(), playback);
		if (listener != null)
			listener.waveformDraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			listener.waveformTouchStart(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			listener.waveformTouchMove(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			listener.waveformTouchEnd();
			break;
		}
		return true;
	}
}
