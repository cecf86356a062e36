/*
 * Navigation bar overlay for the player: it inflates its layout, binds the navigation buttons and
 * the page indicator, and sends clicks to the attached PeoplbrainPlayerView.
 * displayNavigationOverlay shows the bar and schedules it to hide after three seconds, or fades it
 * out. Each show or hide calls updateNavbar, which sets button visibility and pager swipe
 * direction from the HowTo navigation bar type, the page position, the fragment state and the
 * player options. setPeoplbrainPlayerView and setPicomtoPlayerFragment must be called before
 * initMarkers or updateNavbar, since several getters dereference them without null checks.
 */
package com.elvovik.peoplbrain.player.libraries.navigation;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.utils.PageIndicatorView;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainViewPager;

public class PicomtoNavigationLayout extends ConstraintLayout {
	private ViewGroup navbarButton;
	private FrameLayout navbarContainer;
	private ImageView previousButton;
	private ImageView nextButton;
	private ImageView playButton;
	private ImageView pauseButton;
	private ImageView stopButton;
	private PageIndicatorView pageIndicator;

	private PeoplbrainPlayerView peoplbrainPlayerView;
	private PicomtoPlayerFragment picomtoPlayerFragment;

	/**
	 * The Handler is bound to the looper of the thread that builds the view; it carries only the
	 * delayed auto-hide.
	 */
	private Handler handler = new Handler();
	/**
	 * Any exception thrown while hiding is swallowed, so a hide that fires late cannot crash the
	 * handler's thread.
	 */
	private Runnable hideOverlayRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				displayNavigationOverlay(false);
			} catch (Exception ignored) {
			}
		}
       };

	public PicomtoNavigationLayout(Context context) {
		super(context);
		inflateLayout();
	}

	public PicomtoNavigationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public PicomtoNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout();
	}

	/**
	 * Play acts on the pager's current page; a click does nothing if no player view is attached
	 * yet.
	 */
	private void attachPlayListener(ImageView playButton) {
		if (playButton != null) {
			playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getPeoplbrainPlayerView() != null) {
						getPeoplbrainPlayerView().play(getPeoplbrainViewPager().getCurrentPage());
					}
				}
			});
		}
	}

	/**
	 * The layout is inflated into this view itself, so bindViews can find the ids among its own
	 * children; ids missing from the layout leave fields null, which later code checks.
	 */
	private void inflateLayout() {
		inflate(getContext(), R.layout.picomto_navigation_layout, this);
		bindViews();
	}

	/**
	 * The pause button starts GONE here; updateNavbar decides its later visibility.
	 */
	private void attachPauseListener(ImageView btnPause) {
		if (btnPause != null) {
			btnPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getPeoplbrainPlayerView() != null) {
						getPeoplbrainPlayerView().pause(getPeoplbrainViewPager().getCurrentPage());
					}
				}
			});
			btnPause.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		navbarContainer = findViewById(R.id.navbar_container);
		navbarButton = findViewById(R.id.navbar_button);
		previousButton = findViewById(R.id.btn_previous);
		nextButton = findViewById(R.id.btn_next);
		stopButton = findViewById(R.id.btn_stop);
		playButton = findViewById(R.id.btn_play);
		pauseButton = findViewById(R.id.btn_pause);
		pageIndicator = findViewById(R.id.markers);
	}

	/**
	 * Delegates to the player view, which must already be set; false means the user may not move
	 * forward yet.
	 */
	public boolean canGoToPage(boolean autorizedForced) {
		return getPeoplbrainPlayerView().canGoToPage(autorizedForced);
	}

	/**
	 * Hides the navigation bar, or makes it visible
	 *
	 * @param display true to display, false to hide
	 */
	public void displayNavigationOverlay(boolean display) {
		displayNavigationOverlay(display, false);
	}

	/**
	 * Hides the navigation bar, or makes it visible
	 *
	 * @param display true to display, false to hide
	 */
	public void displayNavigationOverlay(boolean display, boolean immediate) {
		// Without a player view, or with the navbar option off, nothing happens: no update, no
		// listener call, no animation.
		if (getPeoplbrainPlayerView() == null || !getPeoplbrainPlayerView().getOptionDisplayNavbar()) {
			return;
		}

		updateNavbar();

		// Hiding fades over 400 ms, or over 0 ms when immediate is true.
		int animationTime = immediate? 0 : 400;

		if (getPicomtoPlayerFragment() != null) {
			getPicomtoPlayerFragment().listenerOnDisplayNavigationLayout(display);
		}
		if (display) {
			// A fade-out still running is stopped first: its end would hide the bars just shown.
			animate().cancel();
			setVisibility(View.VISIBLE);
			if (handler != null && hideOverlayRunnable != null) {
				handler.removeCallbacks(hideOverlayRunnable);
				// Each display call reposts the hide, so the bar disappears three seconds after
				// the last display call, not the first.
				handler.postDelayed(hideOverlayRunnable, 3000);
			}
		} else {
			if (handler != null)
				handler.removeCallbacksAndMessages(null);
			// When the fade ends or is cancelled, alpha goes back to 1 and the view becomes GONE,
			// so the next display shows the bar fully opaque.
			animate()
				.alpha(0f)
				.setDuration(animationTime)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						setAlpha(1f);
						setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						setAlpha(1f);
						setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
		}
	}

	/**
	 * Requires the fragment to be set; it returns null when the fragment has no HowTo.
	 */
	public HowTo getHowto() {
		return getPicomtoPlayerFragment().getHowTo();
	}

	public ViewGroup getNavbarButtonContainer() {
		return navbarButton;
	}

	public PeoplbrainPlayerView getPeoplbrainPlayerView() {
		return peoplbrainPlayerView;
	}

	/**
	 * Requires a non-null player view.
	 */
	public PeoplbrainViewPager getPeoplbrainViewPager() {
		return getPeoplbrainPlayerView().getPeoplbrainViewPager();
	}

	public PicomtoPlayerFragment getPicomtoPlayerFragment() {
		return picomtoPlayerFragment;
	}

	/**
	 * The listeners check for the player view only at click time, so buttons may be wired before
	 * it is attached.
	 */
	public void initButtons() {
		attachPlayListener(playButton);
		initStop(stopButton);
		attachPauseListener(pauseButton);
		initNext(nextButton);
		initPrev(previousButton);

	}

	/**
	 * When a pager exists, the fragment must be set; the indicator is added to the fragment's
	 * event listeners so it can follow page events.
	 */
	public void initMarkers() {
		if (pageIndicator != null && getPeoplbrainViewPager() != null) {
			pageIndicator.setPeoplbrainPlayerView(getPeoplbrainViewPager().getPeoplbrainPlayerView());
			if (getPicomtoPlayerFragment().getEventListener() != null)
				getPicomtoPlayerFragment().getEventListener().add(pageIndicator);
		}
	}

	/**
	 * Sets the click listener on the next button
	 */
	public void initNext(ImageView btnNext) {
		if (btnNext != null) {
			btnNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getPeoplbrainPlayerView() != null) {
						getPeoplbrainPlayerView().next();
					}
				}
			});
		}
	}

	public void initPrev(ImageView btnPrev) {
		if (btnPrev != null) {
			btnPrev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getPeoplbrainPlayerView() != null) {
						getPeoplbrainPlayerView().previous();
					}
				}
			});
		}
	}

	public void initStop(ImageView btnStop) {
		if (btnStop != null) {
			btnStop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getPeoplbrainPlayerView() != null) {
						getPeoplbrainPlayerView().next();
					}
				}
			});
		}
	}

	/**
	 * Each existing button becomes a square of 120 × ratio pixels, truncated to int; for example,
	 * ratio 0.75 gives 90 × 90. The parent must use LinearLayout params, and the change applies on
	 * the next layout pass.
	 */
	public void resizeNavigationsItems(float ratio) {
		if (playButton != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playButton.getLayoutParams();
			lp.height = (int) (120 * ratio);
			lp.width = lp.height;
		}
		if (nextButton != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
			lp.height = (int) (120 * ratio);
			lp.width = lp.height;
		}
		if (stopButton != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) stopButton.getLayoutParams();
			lp.height = (int) (120 * ratio);
			lp.width = lp.height;
		}
		if (pauseButton != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pauseButton.getLayoutParams();
			lp.height = (int) (120 * ratio);
			lp.width = lp.height;
		}
		if (previousButton != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previousButton.getLayoutParams();
			lp.height = (int) (120 * ratio);
			lp.width = lp.height;
		}
	}

	public void setPeoplbrainPlayerView(PeoplbrainPlayerView peoplbrainPlayerView) {
		this.peoplbrainPlayerView = peoplbrainPlayerView;
	}

	public void setPicomtoPlayerFragment(PicomtoPlayerFragment picomtoPlayerFragment) {
		this.picomtoPlayerFragment = picomtoPlayerFragment;
	}

	/**
	 * Update the navbar
	 */
	public void updateNavbar() {
		updateNavbar(previousButton, nextButton, stopButton, playButton, pauseButton);
	}

	/**
	 * Update the navbar
	 */
	public void updateNavbar(ImageView btnPrev, ImageView btnNext, ImageView btnStop, ImageView btnPlay, ImageView btnPause) {
		// The fragment and its page fragment are notified first, so their action bar is refreshed
		// on every navbar update.
		if (getPicomtoPlayerFragment() != null) {
			getPicomtoPlayerFragment().listenerOnNavigationUpdate();
		}
		if (getPicomtoPlayerFragment() != null &&
			getPicomtoPlayerFragment().getPicomtoPlayerPageFragment() != null) {
			getPicomtoPlayerFragment().getPicomtoPlayerPageFragment().updateActionBar();
		}

		// DEFAULT is used when there is no HowTo or it sets no navigation bar type.
		int navigationBarType = HowTo.NavigationBarType.DEFAULT.getValue();
		if (getHowto() != null && getHowto().getNavigationBar() != null) {
			navigationBarType = getHowto().getNavigationBar();
		}

		// default, hidden or completely hidden
		if (navbarContainer != null) {
			// Only types other than COMPLETELY_HIDDEN and HIDDEN show the button container.
			navbarContainer.setVisibility(
				navigationBarType != HowTo.NavigationBarType.COMPLETELY_HIDDEN.getValue() && navigationBarType != HowTo.NavigationBarType.HIDDEN.getValue()?
					View.VISIBLE : View.GONE
			);
		}

		// Swipe direction is decided step by step, and later steps override earlier ones. Example:
		// on page 0, with DEFAULT and canGoToPage true, it goes to ALL, then to RIGHT.
		if (navigationBarType != HowTo.NavigationBarType.COMPLETELY_HIDDEN.getValue() &&
			navbarButton != null &&
			getPeoplbrainViewPager() != null) {
			getPeoplbrainViewPager().setScrollable(PeoplbrainViewPager.SCROLLABLE_ALL);
		} else if (navbarButton != null && getPeoplbrainViewPager() != null) {
			navbarButton.setVisibility(View.GONE);
			getPeoplbrainViewPager().setScrollable(PeoplbrainViewPager.SCROLLABLE_NONE);
		}

		// When forward moves are blocked, only swiping back is allowed.
		if (!canGoToPage(false) && getPeoplbrainViewPager() != null) {
			getPeoplbrainViewPager().setScrollable(PeoplbrainViewPager.SCROLLABLE_LEFT);
		}

		if (pageIndicator != null) {
			// The page indicator takes taps and focus only with the DEFAULT type.
			if (navigationBarType != HowTo.NavigationBarType.DEFAULT.getValue()) {
				pageIndicator.setClickable(false);
				pageIndicator.setFocusable(false);
				pageIndicator.setFocusableInTouchMode(false);
			} else {
				pageIndicator.setClickable(true);
				pageIndicator.setFocusable(true);
				pageIndicator.setFocusableInTouchMode(true);
			}
		}

		// Each update shows pause (the pause page), and play while the pages are not playing.
		if (btnPlay != null) {
			btnPlay.setVisibility(getPeoplbrainPlayerView() != null && !getPeoplbrainPlayerView().isPlaying() ? View.VISIBLE : View.GONE);
		}

		if (btnPause != null) {
			btnPause.setVisibility(View.VISIBLE);
		}

		// On the last page, stop replaces next; the swap happens only when both buttons exist.
		if (btnNext != null && btnStop != null) {
			if (getPeoplbrainPlayerView().isLastPage()) {
				btnStop.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.GONE);
			} else {
				btnNext.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.GONE);
			}
		}
		// On the first page, previous stays visible but gets the disabled tint and ignores clicks.
		// API 23 and later use the theme-aware getColor overload.
		if (btnPrev != null && getPeoplbrainViewPager() != null && getPeoplbrainViewPager().getCurrentPageIndex() == 0) {
			btnPrev.setClickable(false);
			btnPrev.setColorFilter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? getResources().getColor(R.color.peoplbrain_player_navbar_disabled, null) : getResources().getColor(R.color.peoplbrain_player_navbar_disabled));
			btnPrev.setVisibility(View.VISIBLE);
			// With the bar not completely hidden and forward moves allowed, the first page lets
			// the user swipe only forward, since nothing lies before it.
			if (navigationBarType != HowTo.NavigationBarType.COMPLETELY_HIDDEN.getValue() &&
				navbarButton != null && canGoToPage(false)) {
				getPeoplbrainViewPager().setScrollable(PeoplbrainViewPager.SCROLLABLE_RIGHT);
			}
		} else if (btnPrev != null) {
			btnPrev.setClickable(true);
			btnPrev.setColorFilter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? getResources().getColor(R.color.peoplbrain_player_navbar_enabled, null) : getResources().getColor(R.color.peoplbrain_player_navbar_enabled));
			btnPrev.setVisibility(View.VISIBLE);
		}

		// The HIDDEN and COMPLETELY_HIDDEN types hide previous and next, overriding the visibility
		// set above; this happens only when both buttons exist.
		if (navigationBarType == HowTo.NavigationBarType.COMPLETELY_HIDDEN.getValue() ||
			navigationBarType == HowTo.NavigationBarType.HIDDEN.getValue()) {
			if (btnNext != null && btnPrev != null) {
				btnPrev.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
			}
		}

		// On the pause or stop page, all swiping is turned off, whatever was set before.
		if (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().getCurrentState() != null &&
			(getPicomtoPlayerFragment().getCurrentState().equals(PicomtoPlayerFragment.STATE_PAUSE_PAGE)
			  || getPicomtoPlayerFragment().getCurrentState().equals(PicomtoPlayerFragment.STATE_STOP_PAGE))) {
			getPeoplbrainViewPager().setScrollable(PeoplbrainViewPager.SCROLLABLE_NONE);
		}

		// The operator-view, player-only and operator-player-only options hide next, previous and
		// stop, as the last word on their visibility.
		if (getPeoplbrainPlayerView().isOptionOperatorView() || getPeoplbrainPlayerView().isOptionPlayerOnly() || getPeoplbrainPlayerView().isOptionOperatorPlayerOnly()) {
			if (btnNext != null) {
				btnNext.setVisibility(View.GONE);
			}
			if (btnPrev != null) {
				btnPrev.setVisibility(View.GONE);
			}
			if (btnStop != null) {
				btnStop.setVisibility(View.GONE);
			}

		}
	}
}
