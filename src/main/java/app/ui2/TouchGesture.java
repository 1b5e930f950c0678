/*
 * Wraps one MotionEvent in view coordinates, converting each pointer by dividing by scale and
 * subtracting the offset. Gesture memory lives in static fields shared by all instances, and a new
 * TouchGesture is built for each event. A press resets the shared GestureState and records when
 * and where pointer 0 went down; a release compares time and distance against that record to
 * recognise a tap. After the switch, any pointer count other than one cancels tap timing, and the
 * shared state is rebuilt whenever its point count no longer matches the event. GestureState then
 * gives rotation, centre and span.
 */
package app.ui2;

import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.DisplayConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds data about a Touch Event and defines Multi-Touch states during gestures, such as pinch-zoom
 * and pan.<br>
 * This class implements a rotating buffer state, when 2+ pointers are sustained, which is reset when
 * one of the pointers are released.
 */
@SuppressWarnings( "WeakerAccess" )
public class TouchGesture {
	private static final float movementSlopPx = 15.0f;
	/**
	 * Static, so the down time and position survive from the ACTION_DOWN instance to the ACTION_UP
	 * instance. Set to 0 after multi-touch.
	 */
	public static long lastDownTime;
	public static float lastDownX;
	public static float lastDownY;

	@Nullable
	public static GestureState currentState = null;
	public final MotionEvent event;
	public final float scale;
	public final float offsetX;
	public final float offsetY;
	/**
	 * True once this instance has replaced currentState.
	 */
	public boolean stateCreated = false;
	public MotionEvent lastEvent;

	@Nullable
	public TouchPoint anchorPoint = null;

	public TouchGesture( MotionEvent event, float scale, float offsetX, float offsetY ) {
		this.event = event;
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// Masking with 0xff drops the pointer-index bits so multi-pointer actions match the
		// ACTION_* constants.
		switch ( event.getAction() & 0xff ) {
			case MotionEvent.ACTION_DOWN:
				resetState();
				if ( lastEvent == null || !lastEvent.equals( event ) ) {
					lastEvent = event;
					lastDownTime = System.currentTimeMillis();
					lastDownX = getNormalizedX( 0 );
					lastDownY = getNormalizedY( 0 );
				}
				break;
			case MotionEvent.ACTION_UP:
				long delta = System.currentTimeMillis() - lastDownTime;
				// A tap is a release within 200 ms of the press whose movement, divided by
				// DisplayConstants.density, is under movementSlopPx. For example, 20 px of travel
				// at density 2.0 gives 10, which is under 15.
				if ( delta < 200 ) {
					float upX = lastDownX;
					float upY = lastDownY;
					float downX = getNormalizedX( 0 );
					float downY = getNormalizedY( 0 );
					float deltaX = upX - downX;
					float deltaY = upY - downY;
					float distance = ( float ) Math.sqrt( ( deltaY * deltaY ) + ( deltaX * deltaX ) ) / DisplayConstants.density;
					if ( distance < movementSlopPx ) {
						// Click detected
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
		}

		// Zeroing the down time makes any later ACTION_UP delta very large, so a gesture that ever
		// had two or more pointers is not taken as a tap.
		if ( getPointerCount() != 1 ) {
			lastDownTime = 0;
		}

		if ( currentState != null ) {
			// With an anchor the state stands for one pointer; otherwise it stands for
			// points.size(). For example, after two fingers with one lifted, the next
			// single-pointer event sees 2 != 1 and rebuilds the state.
			if ( ( !currentState.hasAnchor ? currentState.points.size() : 1 ) != getPointerCount() ) {
				resetState();
			}
		}
	}

	public int getPointerCount() {
		return event.getPointerCount();
	}

	public float getNormalizedX( int pointerIndex ) {
		// Raw pixels are divided by scale, then shifted by the offset. For example, x 300 at scale
		// 2 with offsetX 50 gives 100.
		return ( event.getX( pointerIndex ) / scale ) - offsetX;
	}

	public float getNormalizedY( int pointerIndex ) {
		return ( event.getY( pointerIndex ) / scale ) - offsetY;
	}

	public final void resetState() {
		currentState = new GestureState( this );
		stateCreated = true;
	}

	public static class TouchPoint {

		public float x = 0.0f;
		public float y = 0.0f;

		public TouchPoint() {
		}

		public TouchPoint( float x, float y ) {
			this.x = x;
			this.y = y;
		}
	}

	public static class GestureState {
		@NonNull
		public final List< TouchPoint > points = new ArrayList<>();

		public final boolean hasAnchor;

		public GestureState( @NonNull TouchGesture data ) {
			// Adds one TouchPoint per pointer, in pointer-index order, filled with normalized
			// coordinates.
			int numTouchPoints = data.getPointerCount();
			for ( int i = 0; i < numTouchPoints; i++ ) {
				TouchPoint point = null;
				if ( points.size() > i ) {
					point = points.get( i );
				}
				if ( point == null ) {
					point = new TouchPoint();
					points.add( point );
				}
				point.x = data.getNormalizedX( i );
				point.y = data.getNormalizedY( i );
			}

			hasAnchor = data.anchorPoint != null;
			// The anchor goes in at index 1, pushing a second finger to index 2. One finger plus
			// an anchor therefore gives the two points that rotation and scale use.
			if ( hasAnchor ) {
				points.add( 1, data.anchorPoint );
			}
		}

		/**
		 * Returns an angle of rotation, in degree, if there are 2 points, 0 otherwise
		 */
		public float getRotation() {
			// Gives the angle of the vector from p2 to p1, mapped into [0, 360). For example, p1
			// (0,0) and p2 (0,10) give atan2(-10, 0) = -90, returned as 270.
			float degree = 0.0f;
			if ( points.size() == 2 ) {
				TouchPoint p1 = points.get( 0 );
				TouchPoint p2 = points.get( 1 );
				double rad = Math.atan2( p1.y - p2.y, p1.x - p2.x );
				degree = ( float ) Math.toDegrees( rad );
				if ( degree < 0.0f ) {
					degree = 360.0f + degree;
				}
			}
			return degree;
		}

		/**
		 * Returns the center point of the finger press. The center point is the exact point of a single
		 * finger's press, the midpoint between two points if it is a 2 finger touch or the anchor
		 * point.
		 */
		public TouchPoint getCenter() {
			TouchPoint center;
			if ( hasAnchor ) {
				// Returns the anchor object itself, so changes to it affect the anchor.
				center = points.get( 1 );
			} else {
				if ( points.size() == 2 ) {
					TouchPoint p1 = points.get( 0 );
					TouchPoint p2 = points.get( 1 );

					// The RectF centre is the mean of the two corners even when they are
					// unordered. For example, (0,0) and (10,20) give (5,10).
					RectF r = new RectF( p1.x, p1.y, p2.x, p2.y );
					center = new TouchPoint( r.centerX(), r.centerY() );
				} else {
					// The single-pointer case returns a copy, so callers can change it without
					// touching the stored point.
					TouchPoint p = points.get( 0 );
					center = new TouchPoint( p.x, p.y );
				}
			}
			return center;
		}

		public float getScale() {
			if ( points.size() == 2 ) {
				TouchPoint p1 = points.get( 0 );
				TouchPoint p2 = points.get( 1 );
				double squaredX = ( p1.x - p2.x ) * ( p1.x - p2.x );
				double squaredY = ( p1.y - p2.y ) * ( p1.y - p2.y );
				double length = Math.sqrt( squaredX + squaredY );
				// The finger distance is clamped to at least 1. For example, (0,0) and (3,4) give
				// 5, and coincident points give 1.
				length = Math.max( length, 1.0 );
				return ( float ) length;
			}
			// Any point count other than two returns 1.
			return 1.0f;
		}
	}
}
