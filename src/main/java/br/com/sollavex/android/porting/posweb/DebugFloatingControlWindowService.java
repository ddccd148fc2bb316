/*
 * Shows a draggable debug overlay that pauses and resumes the interpreter and sets its speed.
 * onCreate inflates the layout, adds it to the WindowManager as a non-focusable overlay and then
 * hides it, so the view fields exist before any other method runs. Clients bind through the Binder
 * and call addDebugView, removeDebugView, showDebugView or hideDebugView. Each button press
 * updates the shared paused and speedStatus fields, saves them in the "DFC" preferences and
 * broadcasts them with the Constants.DebugIntent actions.
 */
package br.com.sollavex.android.porting.posweb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sylefen.posweb.R;

public class DebugFloatingControlWindowService extends Service {
	/**
	 * Root card of the overlay; showDebugView and hideDebugView toggle only this view.
	 */
	CardView cvMain;
	private LinearLayout linearLayout;
	private LinearLayout linearLayoutPP;
	private ImageButton ibFaster;
	private ImageButton ibSlower;

	private ImageButton ibPlayPause;
	private TextView tvStatus;
	private TextView tvDebug;

	private View mView;
	WindowManager wm;
	/**
	 * Window placement for the overlay. The touch listener holds this same object, so dragging
	 * changes it in place.
	 */
	WindowManager.LayoutParams parameters;
	View.OnTouchListener touchListener;
	Context context;

	private static final String SHARE_PREF_CONFIG = "DFC";
	private static final String SHARE_PREF_CONFIG_DEBUG_PAUSE = "debug-pause";
	private static final String SHARE_PREF_CONFIG_DEBUG_SPEED = "debug-speed";

	//Variaveis de controle da injeção de speed no intérprete
	private boolean paused = false;
	/**
	 * Ordinals are what get stored and broadcast (deactivate 0, slow 1, medium 2, fast 3), so
	 * reordering the constants changes the meaning of saved values.
	 */
	private SpeedStatus speedStatus = SpeedStatus.medium;
	public enum SpeedStatus	{
		deactivate,slow,medium,fast
	}

	private IBinder mBinder = new DebugFloatingControlWindowBinder();
	

	public class DebugFloatingControlWindowBinder extends Binder {
		public DebugFloatingControlWindowService getService() {
			return DebugFloatingControlWindowService.this;
		}
	}

	/**
	 * Makes addDebugView load and broadcast the saved state only on its first call.
	 */
	private boolean firstConfig = true;

	/**
	 * The listener's field initializer captures parameters when the listener is built, so
	 * parameters must already be set. On ACTION_DOWN it records the window origin and the raw
	 * touch point, and on ACTION_MOVE it adds the finger's movement. Example: a window at (0,0)
	 * pressed at (100,200) and dragged to (130,180) moves to (30,-20). It returns false, so the
	 * buttons' click listeners still get the events.
	 */
	private void setTouchListener(){
        touchListener = new View.OnTouchListener() {
            WindowManager.LayoutParams updatedParameters = parameters;
            double x ;
            double y ;
            double pressedX ;
            double pressedY ;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = updatedParameters.x;
                        y = updatedParameters.y;
                        pressedX = event.getRawX();
                        pressedY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updatedParameters.x = (int) (x + (event.getRawX() - pressedX));
                        updatedParameters.y = (int) (y + (event.getRawY() - pressedY));
                        wm.updateViewLayout(mView, updatedParameters);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Children hidden by removeDebugView stay gone, so only addDebugView brings the controls back.
     */
    public void showDebugView() {
		cvMain.setVisibility(View.VISIBLE);
	}

	public void hideDebugView() {
		cvMain.setVisibility(View.GONE);
	}

	/**
	 * Hides every control, including the speed buttons. onCreate calls this, so the overlay starts
	 * invisible.
	 */
	public void removeDebugView() {
		cvMain.setVisibility(View.GONE);
		linearLayout.setVisibility(View.GONE);
		linearLayoutPP.setVisibility(View.GONE);
		ibFaster.setVisibility(View.GONE);
		ibSlower.setVisibility(View.GONE);
		ibPlayPause.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
		tvDebug.setVisibility(View.GONE);
	}

	/**
	 * On the first call the saved pause and speed are read and broadcast, so receivers match the
	 * stored state. The visibility of the speed buttons and tvStatus is then left to setViewState.
	 */
	public void addDebugView() {
		if(firstConfig) {
			paused = getDebugPause();
			speedStatus = getSpeed();
			sendSpeed(speedStatus.ordinal());
			sendPauseStatus(paused);
			firstConfig = false;
		}
        setViewState();
		cvMain.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.VISIBLE);
		linearLayoutPP.setVisibility(View.VISIBLE);
		ibPlayPause.setVisibility(View.VISIBLE);
		tvDebug.setVisibility(View.VISIBLE);
	}

	/**
	 * The flag is stored as 1 or 0. commit writes synchronously, before the broadcast that follows
	 * in the click handler.
	 */
	private void storeDebugPause(boolean paused) {
		SharedPreferences sharePrefs = context.getSharedPreferences(
				SHARE_PREF_CONFIG, Context.MODE_PRIVATE);
		int booleanInt = 0;
		if(paused) {
			booleanInt = 1;
		}
		sharePrefs.edit().putInt(SHARE_PREF_CONFIG_DEBUG_PAUSE, booleanInt).commit();
	}

	private boolean getDebugPause() {
		SharedPreferences sharePrefs = context.getSharedPreferences(
				SHARE_PREF_CONFIG, Context.MODE_PRIVATE);
		int booleanInt = sharePrefs.getInt(SHARE_PREF_CONFIG_DEBUG_PAUSE, 0);
		boolean paused = false;
		if(booleanInt == 1) {
			paused = true;
		}
		return paused;
	}

	private void storeSpeed(int speedInt) {
		SharedPreferences sharePrefs = context.getSharedPreferences(
				SHARE_PREF_CONFIG, Context.MODE_PRIVATE);
		sharePrefs.edit().putInt(SHARE_PREF_CONFIG_DEBUG_SPEED, speedInt).commit();
	}

	/**
	 * If nothing is stored, the default 0x02 is the medium ordinal. Any value outside 0..3 also
	 * falls back to medium.
	 */
	private SpeedStatus getSpeed() {
		SharedPreferences sharePrefs = context.getSharedPreferences(
				SHARE_PREF_CONFIG, Context.MODE_PRIVATE);
		int intSpeedStatus = sharePrefs.getInt(SHARE_PREF_CONFIG_DEBUG_SPEED, 0x02);
		SpeedStatus spdSta = SpeedStatus.medium;
		if(intSpeedStatus == SpeedStatus.deactivate.ordinal()) {
			spdSta = SpeedStatus.deactivate;
		} else if(intSpeedStatus == SpeedStatus.slow.ordinal()) {
			spdSta = SpeedStatus.slow;
		} else if(intSpeedStatus == SpeedStatus.medium.ordinal()) {
			spdSta = SpeedStatus.medium;
		} else if(intSpeedStatus == SpeedStatus.fast.ordinal()) {
			spdSta = SpeedStatus.fast;
		}
		return spdSta;
	}

	/**
	 * The layout is inflated with no parent because the window manager hosts it.
	 */
	private void initUIComponents() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mView = inflater.inflate(R.layout.debug_layout, null);

		cvMain = (CardView) mView.findViewById(R.id.cvMain);
		linearLayout = (LinearLayout) mView.findViewById(R.id.llMain);
        linearLayoutPP = (LinearLayout) mView.findViewById(R.id.lvPP);

		// The alpha byte of this color is zero, so the card background is fully transparent.
		cvMain.setCardBackgroundColor(0x00000080);
		linearLayout.setBackgroundColor(Color.argb(0x42, 0x80, 0x80, 0x80));
		ibSlower = (ImageButton) mView.findViewById(R.id.ibSlower);
		ibFaster = (ImageButton) mView.findViewById(R.id.ibFaster);
		ibPlayPause = (ImageButton) mView.findViewById(R.id.ibPlayPause);
		tvStatus = (TextView) mView.findViewById(R.id.tvStatus);
		tvDebug = (TextView) mView.findViewById(R.id.tvDebug);

        // Returning true consumes the long press, so it does not also fire the play/pause click.
        ibPlayPause.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Toggles paused, then redraws, saves and broadcasts in that order.
        ibPlayPause.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click
						if (paused) {
							paused = false;
						} else {
							paused = true;
						}
                        setViewState();
                        storeDebugPause(paused);
                        sendPauseStatus(paused);
                    }
                }
        );

        // Steps speed up one level (for example medium becomes fast). At fast nothing changes, but
        // the value is still saved and broadcast.
        ibFaster.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
						switch(speedStatus) {
							case deactivate:
								tvStatus.setText(R.string.debug_speed_lento);
								speedStatus = SpeedStatus.slow;
								break;
							case slow:
								tvStatus.setText(R.string.debug_speed_medio);
								speedStatus = SpeedStatus.medium;
								break;
							case medium:
								tvStatus.setText(R.string.debug_speed_rapido);
								speedStatus = SpeedStatus.fast;
								break;
							default:
								break;
						}

						storeSpeed(speedStatus.ordinal());
						// Perform action on click
						sendSpeed(speedStatus.ordinal());
					}
                }
        );

        // Steps speed down one level. At deactivate nothing changes, but the value is still saved
        // and broadcast.
        ibSlower.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
						switch(speedStatus) {
							case slow:
								speedStatus = SpeedStatus.deactivate;
								tvStatus.setText(R.string.debug_disable);
								break;
							case medium:
								speedStatus = SpeedStatus.slow;
								tvStatus.setText(R.string.debug_speed_lento);
								break;
							case fast:
								speedStatus = SpeedStatus.medium;
                                tvStatus.setText(R.string.debug_speed_medio);
								break;
							default:
								break;
						}

						storeSpeed(speedStatus.ordinal());
						// Perform action on click
						sendSpeed(speedStatus.ordinal());
					}
                }
        );
	}

	private void setViewState() {

		// When paused, the speed controls are shown. When running, they are hidden.
		if(paused){
            // deactivate has no case here, so tvStatus keeps whatever text it already had.
            switch(speedStatus) {
                case slow:
                    tvStatus.setText(R.string.debug_speed_lento);
                    break;
                case medium:
                    tvStatus.setText(R.string.debug_speed_medio);
                    break;
                case fast:
                    tvStatus.setText(R.string.debug_speed_rapido);
                    break;
				default:
					break;
            }

			// Paused shows the play icon and the speed controls on a more opaque background (alpha
			// 0x64 instead of 0x42).
			tvDebug.setText(R.string.debug_speed);
			ibPlayPause.setBackgroundResource(R.drawable.play_48);
            ibSlower.setVisibility(View.VISIBLE);
            ibFaster.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            linearLayout.setBackgroundColor(Color.argb(0x64, 0x80, 0x80, 0x80));
            linearLayout.requestLayout();
            wm.updateViewLayout(mView, cvMain.getLayoutParams());
		}else{
			ibPlayPause.setBackgroundResource(R.drawable.pause_48);
            ibSlower.setVisibility(View.GONE);
            ibFaster.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            linearLayout.requestLayout();
            tvDebug.setText(R.string.debug);
            linearLayout.setBackgroundColor(Color.argb(0x42, 0x80, 0x80, 0x80));
            wm.updateViewLayout(mView, cvMain.getLayoutParams());
		}
	}

	/**
	 * Broadcasts the pause flag with no target package.
	 */
	private void sendPauseStatus(boolean paused) {
		Intent tabletIntent = new Intent();
		tabletIntent.setAction(Constants.DebugIntent.ACTION_UPDATE_PAUSE_STATUS);
		tabletIntent.putExtra(Constants.DebugIntent.PAUSE_STATUS, paused);
		sendBroadcast(tabletIntent);
	}

	private void sendSpeed(int speed) {
		Intent tabletIntent = new Intent();
		tabletIntent.setAction(Constants.DebugIntent.ACTION_UPDATE_SPEED);
		tabletIntent.putExtra(Constants.DebugIntent.SPEED, speed);
		sendBroadcast(tabletIntent);
	}

	/**
	 * Adds nothing; the service is driven through binding.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * wm must be set and parameters built before setTouchListener and addView. FLAG_NOT_FOCUSABLE
	 * keeps key input with the windows behind the overlay, and with CENTER gravity, x and y are
	 * offsets from the screen center.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;

		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		initUIComponents();
		parameters = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		parameters.gravity = Gravity.CENTER;
		parameters.x = 0;
		parameters.y = 0;

		setTouchListener();
		linearLayout.setOnTouchListener(touchListener);
        linearLayoutPP.setOnTouchListener(touchListener);
		ibFaster.setOnTouchListener(touchListener);
        ibSlower.setOnTouchListener(touchListener);
        ibPlayPause.setOnTouchListener(touchListener);
        tvStatus.setOnTouchListener(touchListener);
		tvDebug.setOnTouchListener(touchListener);

		wm.addView(mView, parameters);

		removeDebugView();
	}

	/**
	 * The overlay is removed only when it was inflated, since the window manager still holds it
	 * otherwise.
	 */
	@Override
	public void onDestroy() {
		if (mView != null) {
			wm.removeView(mView);
		}
		super.onDestroy();
		stopSelf();
	}

}
