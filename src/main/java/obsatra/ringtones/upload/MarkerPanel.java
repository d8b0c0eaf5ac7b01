package obsatra.ringtones.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable start or end marker over the waveform. Touches, focus and the arrow keys are handed
 * to a MarkerListener; a held arrow key moves the marker faster the longer it repeats.
 */
public class MarkerPanel extends ImageView {
	public interface MarkerListener {
		void markerTouchStart(MarkerPanel marker, float pos);

		void markerTouchMove(MarkerPanel marker, float pos);

		void markerTouchEnd(MarkerPanel marker);

		void markerFocus(MarkerPanel marker);

		void markerLeft(MarkerPanel marker, int velocity);

		void markerRight(MarkerPanel marker, int velocity);

		void markerEnter(MarkerPanel marker);

		void markerKeyUp();

		void markerDraw();
	}

	private MarkerListener listener;

	public MarkerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MarkerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			listener.markerTouchStart(this, event.getRawX());
			break;
		case MotionEvent.ACTION_MOVE:
			listener.markerTouchMove(this, event.getRawX());
			break;
		case MotionEvent.ACTION_UP:
			listener.markerTouchEnd(this);
			break;
		}
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (gainFocus && listener != null)
			listener.markerFocus(this);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int velocity = 1 + Math.min(event.getRepeatCount(), 20);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			listener.markerLeft(this, velocity);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			listener.markerRight(this, velocity);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			listener.markerEnter(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		listener.markerKeyUp();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener != null)
			listener.markerDraw();
	}
}
