/*
 * Static bridge between platform-independent game code and Android: it creates and arranges views,
 * draws onto a Canvas passed in as gr with one shared Paint, loads and caches images, fonts and
 * sounds from assets, reads and writes text files, opens network connections and runs property
 * animations. View changes are posted to the UI thread through activity.runOnUiThread, while
 * drawing calls act directly on the given Canvas. Images live in the imgs table keyed by name, and
 * the draw and size methods look names up there, so loadImage, storeImage or storeOffScreen must
 * register a name before it is drawn. The static fields activity, paint and assetManager are
 * dereferenced without checks, so they must be set before most methods run. Sounds are kept in two
 * maps so a completion callback can turn a player back into its name.
 */
package de.nornelin.nativ;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Network;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.BackgroundMusicPlayer;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.android.AAnimatedImage;
import de.nornelin.nativ.android.AEditText;
import de.nornelin.nativ.android.AView;
import de.nornelin.nativ.android.AWebView;
import de.nornelin.nativ.android.AndroidImage;
import de.nornelin.nativ.android.AssetManagerWrapper;
import de.nornelin.nativ.android.BaseActivity;
import de.nornelin.nativ.android.IAView;
import de.nornelin.server.Vect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Nativ {

	/**
	 * Host activity, used to post work to the UI thread, reach resources and private file storage,
	 * start intents and hold the net connection array.
	 */
	public static BaseActivity activity;
	/**
	 * Shared Paint for every color, shape and text call; color, stroke width, typeface and size
	 * set by one call stay in effect for all later draws.
	 */
	public static Paint paint;
	/**
	 * Image cache keyed by name; storeImage can put one AndroidImage under several names, which is
	 * why unloadImage scans the values before recycling a bitmap.
	 */
	public static Hashtable<String, AndroidImage> imgs = new Hashtable<String, AndroidImage>();
	public static Hashtable<String, Typeface> fonts = new Hashtable<String, Typeface>();
	static Hashtable<String, Object> sounds = new Hashtable<String, Object>();
	public static AssetManagerWrapper assetManager;
	public static ViewGroup base;

	public static int screenDimensionHeight;
	public static int screenDimensionWidth;
	public static TextView.OnEditorActionListener onEditorActionListener;
	public static FrameLayout fl;
	/**
	 * Maps each ObjectAnimator built by startAnimation to its NativAnimation so the listeners can
	 * find it; entries are removed on end or cancel.
	 */
	public static Hashtable<Animator, NativAnimation> runningAnimations = new Hashtable<Animator, NativAnimation>();
	/**
	 * One prepared MediaPlayer per sound name, filled by loadSample and read by playSample,
	 * stopSample and callbackSample.
	 */
	public static HashMap<String, MediaPlayer> soundMap = new HashMap<String, MediaPlayer>();
	/**
	 * Reverse of soundMap, so a completion listener that only receives the MediaPlayer can report
	 * the sound name.
	 */
	public static HashMap<MediaPlayer, String> revSoundMap = new HashMap<MediaPlayer, String>();
	static final long availeableMemory = Runtime.getRuntime().maxMemory();
	/**
	 * Anti-aliased, filtered and dithered paint used for every bitmap draw, so images drawn into a
	 * different size are smoothed.
	 */
	static Paint imageDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	/**
	 * Reused font metrics, refilled by every drawString call before it places lines.
	 */
	static Paint.FontMetrics fm = new Paint.FontMetrics();
	/**
	 * Image made by the last createOffScreen; storeOffScreen registers it under a name, so the two
	 * must be called in that order with no other createOffScreen between them.
	 */
	public static AndroidImage bu;
	/**
	 * These values are passed unchanged by setScreenOrientation to setRequestedOrientation.
	 */
	public static final int SCREEN_ORIENTATION_FREE = 4;
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 6;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 7;

	MenuMaster framework;

	public static void endEditing(Object m) {
	}

	public static void setViewClipped(Object view, boolean clip) {
	}

	/**
	 * Rotation w is in degrees as View.setRotation expects; sx and sy are scale factors where 1
	 * means unscaled.
	 */
	public static void rotateScaleView(Object view, final int w, final double sx, final double sy) {
		final View v = (View) view;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				v.setRotation(w);
				v.setScaleX((float) sx);
				v.setScaleY((float) sy);
			}
		});
	}

	public static int getCenterX(Object nativUIView) {
		return ((IAView) nativUIView).getCenterX();
	}

	public static int getCenterY(Object nativUIView) {
		return ((IAView) nativUIView).getCenterY();
	}

	/**
	 * The peer-side center is updated at once on the calling thread, and the posted runnable reads
	 * it again, so if several moves are queued each applies the latest center. Example: center
	 * (100,50) with a 40x20 peer frame gives left 80 and top 40. Nothing is posted when the center
	 * is unchanged.
	 */
	public static void setCenter(Object nativUIView, int x, int y) {
		final IAView iaView = (IAView) nativUIView;
		if (x != iaView.getCenterX() || y != iaView.getCenterY()) {
			iaView.setCenter(x, y);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int w = iaView.getPeerFrame().width;
					int h = iaView.getPeerFrame().height;
					int cx = iaView.getCenterX() - w / 2;
					int cy = iaView.getCenterY() - h / 2;
					setViewFrame((View) iaView, cx, cy, w, h);
				}
			});
		}

	}

	public static void setAlpha(Object nativUIView, final double alpha) {
		final View v = (View) nativUIView;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				v.setAlpha((float) alpha);
			}
		});
	}

	public static double getAlpha(Object nativUIView) {
		View v = (View) nativUIView;
		return v.getAlpha();
	}

	/**
	 * Saves the canvas, moves the origin to (x,y) and clips to w by h; release must follow to
	 * restore the state, and it shares the canvas save stack with setClip and clearClip, so the
	 * calls must nest.
	 */
	public static void create(Object gr, int x, int y, int w, int h) {
		((Canvas) gr).save();
		((Canvas) gr).translate(x, y);
		((Canvas) gr).clipRect(0, 0, w, h);
	}

	public static void release(Object gr, int ox, int oy) {
		((Canvas) gr).restore();
	}

	/**
	 * Runs on the UI thread, where runOnUiThread executes removeFromSuperview's posted removal
	 * immediately, so a child held by another parent is detached before it is added. A child
	 * already inside parent keeps cp non-null and is not added twice.
	 */
	public static void addView(Object p, Object c) {
		final View parent = (View) p;
		final View child = (View) c;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View cp = (View) child.getParent();
				if (cp != parent) {
					removeFromSuperview(child);
					cp = null;
				}
				// An IAView child whose peer and parent peer both exist is added only when the
				// child's peer already has a parentView; other views are always added.
				if (parent instanceof ViewGroup) {
					if (!(child instanceof IAView) || (((IAView) child).getPeer() == null)
							|| (((IAView) parent).getPeer() == null)||((IAView)child).getPeer().parentView!=null) {
						if (cp == null) {
							((ViewGroup) parent).addView(child);
						}
					}
				}
			}
		});
	}

	/**
	 * Inserts the child just after ref in the parent's child order. The child is removed from its
	 * old parent first, so if ref is not found among parent's children the child ends up detached.
	 */
	public static void addViewAboveView(Object p, Object c, Object o) {
		final View parent = (View) p;
		final View child = (View) c;
		final View ref = (View) o;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeFromSuperview(child);
				if (parent instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
						if (((ViewGroup) parent).getChildAt(i) == ref) {
							if (!(child instanceof IAView) || (((IAView) child).getPeer() == null)||((IAView) child).getPeer().parentView!=null) {
								((ViewGroup) parent).addView(child, i + 1);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The child is detached first so the index refers to the parent's children without it; the
	 * same peer condition as addViewAboveView decides whether it is inserted.
	 */
	public static void addViewAtIndex(Object p, Object c, int i) {
		final View parent = (View) p;
		final View child = (View) c;
		final int at = i;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeFromSuperview(child);
				if (parent instanceof ViewGroup) {
					if (!(child instanceof IAView) || (((IAView) child).getPeer() == null)||((IAView) child).getPeer().parentView!=null) {
						((ViewGroup) parent).addView(child, at);
					}
				}
			}
		});
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden view takes no layout space.
	 */
	public static void setHidden(Object v, final boolean hid) {
		final Object view = v;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((View) view).setVisibility(hid ? View.GONE : View.VISIBLE);
			}
		});
	}

	public static void zpos(Object view, int zPos) {
	}

	/**
	 * The parent is read on the calling thread and the removal is posted; called from the UI
	 * thread the removal runs at once, which addView and the other insert methods rely on.
	 */
	public static void removeFromSuperview(Object c) {
		final View child = (View) c;
		final ViewGroup parent = (ViewGroup) child.getParent();
		if (parent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					parent.removeView(child);
				}
			});
		}
	}

	/**
	 * Moves the child to the end of the parent's child list, so it is drawn above its siblings.
	 */
	public static void bringToFront(Object p, Object c) {
		final View parent = (View) p;
		final View child = (View) c;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).bringChildToFront(child);
				}
			}
		});
	}

	/**
	 * Removing and re-adding at index 0 puts the child first in drawing order, beneath all
	 * siblings.
	 */
	public static void sendToBack(Object p, Object c) {
		final View parent = (View) p;
		final View child = (View) c;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(child);
					((ViewGroup) parent).addView(child, 0);
				}
			}
		});
	}

	/**
	 * Stores the frame's center in the peer right away so getCenterX and getCenterY are current
	 * before the posted layout runs; x=10, w=30 gives center x 25.
	 */
	public static void setFrame(Object view, final int x, final int y, final int w, final int h) {
		final IAView iaView = (IAView) view;
		iaView.setCenter(x + w / 2, y + h / 2);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setViewFrame((View) iaView, x, y, w, h);
			}
		});
	}

	public static void setBounds(Object o, int x, int y, int w, int h) {
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * A null view is ignored; otherwise invalidation is posted so it is safe to call from a non-UI
	 * thread.
	 */
	public static void repaint(Object view) {
		if (view != null) {
			final View v = (View) view;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					v.invalidate();
				}
			});
		}
	}

	/**
	 * Builds a plain AView tied to its peer; the frame is set on the calling thread, not posted.
	 */
	public static Object createView(Object peer, int x, int y, int width, int height) {
		AView v = new AView(activity);
		v.peer = peer;
		setViewFrame(v, x, y, width, height);
		return v;
	}

	/**
	 * "TextField" and "AnimatedImage" get special views; any other type falls back to a plain
	 * AView.
	 */
	public static Object createView(Object peer, String type, final int x, final int y, final int width,
			final int height) {
		View ret;
		if (type.equals("TextField")) {
			final AEditText tv = new AEditText(activity, peer);
			ret = tv;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Single-line text sized to 80% of the view height in pixels, so a 50 px field
					// uses 40 px text; top and bottom padding is removed so the glyphs fit, and
					// the Done action goes to the shared onEditorActionListener.
					tv.setInputType(InputType.TYPE_CLASS_TEXT);
					tv.setSingleLine();
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.8f);
					tv.setPadding(tv.getPaddingLeft(), 0, tv.getPaddingRight(), 0);
					tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
					tv.setOnEditorActionListener(onEditorActionListener);
					setViewFrame(tv, x, y, width, height);
				}
			});
		} else if (type.equals("AnimatedImage")) {
			final AAnimatedImage ai = new AAnimatedImage(activity);
			ai.ai = (GenericAnimatedImage) peer;
			ai.peer = peer;
			ret = ai;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setViewFrame(ai, x, y, width, height);
				}
			});
		} else {
			ret = (View) createView(peer, x, y, width, height);
		}
		return ret;
	}

	/**
	 * Sets up an AWebView as a focusable text view whose links respond to touches, with black text
	 * centered horizontally below 260 px of top padding.
	 */
	public static Object createWebView(Object peer, int x, int y, int width, int height) {
		AWebView v = new AWebView(activity, peer);
		setViewFrame(v, x, y, width, height);
		v.setMovementMethod(LinkMovementMethod.getInstance());
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setTextColor(Color.BLACK);
		v.setPadding(0, 260, 0, 0);
		v.setGravity(Gravity.CENTER_HORIZONTAL);

		return v;
	}

	/**
	 * Acts only on EditText views. type 1 makes the input a password field, type -1 disables it,
	 * any other value gives an enabled plain text field; afterwards the peer JavaView is asked to
	 * repaint.
	 */
	public static void setTextViewProp(Object t, final String placeh, final String text, final int type) {
		final Object obj = t;
		if (t instanceof EditText) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EditText tv = (EditText) obj;
					tv.setText(text);
					tv.setHint(placeh);
					tv.setInputType(InputType.TYPE_CLASS_TEXT | (type == 1 ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
					tv.setEnabled(type != -1);
					if (obj instanceof AView && (((AView) obj).peer != null)) {
						((JavaView) ((AView) obj).peer).repaint();
					}
				}
			});

		}
	}

	/**
	 * The object must be an AEditText, otherwise the cast fails on the UI thread; size is in
	 * pixels.
	 */
	public static void setTextFontSize(Object t, final float size) {
		final Object obj = t;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AEditText tv = (AEditText) obj;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		});
	}

	public static void setTextViewListener(Object t, final TextInputListener li) {
		if (t instanceof AEditText) {
			((AEditText) t).setTextInputListener(li);
		}
	}

	public static void setUrl(Object webview, String doc, String type) {
	}

	/**
	 * Joins name and extension with a dot, so ("help","html") becomes "help.html".
	 */
	public static void setBundleUrl(Object webview, String doc, String type) {
		if (webview instanceof AWebView) {
			((AWebView) webview).setBundleURL(doc + "." + type);
		}
	}

	/**
	 * Non-text views give an empty string rather than null.
	 */
	public static String getText(Object t) {
		return (t instanceof TextView) ? ((TextView) t).getText().toString() : "";
	}

	public static boolean isAnimatedImageRunning(Object i) {
		return ((AAnimatedImage) i).running;
	}

	public static void startAnimatedImage(Object i) {
		((AAnimatedImage) i).start();
	}

	public static void stopAnimatedImage(Object i) {
		((AAnimatedImage) i).stop();
	}

	public static void setAnimatedImageImages(Object i, Vector<Image> imgs) {
	}

	public static void setAnimatedImageDuration(Object i, double duration) {
	}

	public static void setAnimatedImageRunOnce(Object i, boolean runOnce) {
	}

	public static void unloadImage(Image img) {
		if (img != null) {
			unloadImage(img.name);
		}
	}

	/**
	 * Removes the name from the cache; the bitmap is recycled only when no other name still maps
	 * to the same AndroidImage, then the used heap is logged in kilobytes.
	 */
	public static void unloadImage(String name) {
		if (name != null) {
			AndroidImage ai = imgs.remove(name);
			if (ai != null) {
				// the bitmap may still be registered under another name
				boolean canDelete = true;
				for (AndroidImage aiTest : imgs.values()) {
					if (ai == aiTest) {
						canDelete = false;
						break;
					}
				}
				if (canDelete) {
					ai.bitmap.recycle();
					ai.bitmap = null;
					Log.i("Nativ", "Unload " + name + ": "
							+ ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024) + "kB");
				}
			}
		}
	}

	/**
	 * A cached name returns the same AndroidImage without touching the assets.
	 */
	public static Object loadImage(String name) {
		if (imgs.get(name) != null) {
			return imgs.get(name);
		}
		Bitmap img = null;
		boolean hiRes = false;
		boolean loRes = false;
		try {
			String openName = "data/" + name;
			InputStream is = null;
			int idx = name.lastIndexOf(".");
			boolean at2x = false;

			if (idx > 0) {
				String pre = name.substring(0, idx);
				String sub = name.substring(idx);
				try {
					openName = "data/" + pre + "@2x" + sub;
					is = assetManager.open(openName);
					at2x = true;
				} catch (Exception e) {
					openName = "data/" + name;
				}
			}
			// With a heap over 160 MB and a screen side over 1900 px an existing @2x stream is
			// kept and decoded at full size as hiRes; otherwise the @2x stream is closed and the
			// plain file is used, though at2x stays true to mark that a @2x file exists.
			if (availeableMemory > 10l * 16l * 1024l * 1024l && (Nativ.screenDimensionHeight > 1900 || Nativ.screenDimensionWidth > 1900)) {
				hiRes = (is != null);
			} else if (is != null) {
				is.close();
				is = null;
				openName = "data/" + name;
			}
			// Heaps under 100 MB start as loRes, making downsampling more likely below.
			loRes = availeableMemory < 100L * 1024 * 1024l;
			if (is == null) {
				is = assetManager.open(openName);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			int minWH = 1;
			int maxWH = 1;
			// The bounds-only decode consumes the stream, so it is closed and reopened before the
			// real decode.
			if (!hiRes) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				minWH = Math.min(options.outWidth, options.outHeight);
				maxWH = Math.max(options.outWidth, options.outHeight);
				is.close();
				is = assetManager.open(openName);
			}
			if (!hiRes && minWH > 1) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inJustDecodeBounds = false;
				// Downsample by 2 when no @2x file exists and the longer side exceeds 300 px, or
				// on a small heap when it exceeds 400 px (200 px under 80 MB). Example: 64 MB
				// heap, no @2x, 500x300 image gives a 250x150 bitmap marked loRes, and
				// getImageWidth still reports 500.
				if ((!at2x && maxWH > 300) || (loRes && maxWH > (availeableMemory < 80l * 1024 * 1024l ? 200 : 400))) {

					options.inSampleSize = 2;
					loRes = true;
				} else {
					options.inSampleSize = 1;
					loRes = false;
				}

				img = BitmapFactory.decodeStream(is, null, options);
			} else {
				img = BitmapFactory.decodeStream(is);
				loRes = false;
			}
			is.close();
		} catch (Exception e) {
			Log.e("Failed", "Could not load " + name + ": '" + e.getMessage() + "'!", e);
		}
		// Failures are logged and not cached, so a later call tries the assets again.
		if (img == null) {
			System.err.println("Could not load Image: " + name);
		} else {
			AndroidImage ret = new AndroidImage(name, img);
			ret.hiRes = hiRes;
			ret.loRes = loRes;
			imgs.put(name, ret);
			return ret;
		}
		return null;
	}

	/**
	 * Registers an existing image under an additional name; unloadImage will then keep its bitmap
	 * until every name is removed.
	 */
	public static void storeImage(String name, Object im) {
		imgs.put(name, (AndroidImage) im);

	}

	/**
	 * Creates an ARGB_8888 bitmap, remembers it in bu and returns its Canvas for drawing; the
	 * image is unnamed until storeOffScreen.
	 */
	public static Object createOffScreen(int w, int h) {
		bu = new AndroidImage("", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		return bu.getCanvas();
	}

	public static void storeOffScreen(String name) {
		bu.name = name;
		imgs.put(name, bu);
	}

	/**
	 * Components range 0 to 1 and are scaled and truncated to 0..255, so 0.5 becomes 127.
	 */
	public static void setColor(Object gr, double red, double g, double b, double a) {
		paint.setARGB((int) (a * 255), (int) (red * 255), (int) (g * 255), (int) (b * 255));
	}

	/**
	 * Keeps the low 24 RGB bits and puts alpha in the top byte: col 0x336699 with alpha 128 gives
	 * 0x80336699.
	 */
	public static void setColor(Object gr, int col, int alpha) {
		paint.setColor(col & 0x00ffffff | alpha << 24);
	}

	/**
	 * Forces full opacity whatever alpha bits col carried.
	 */
	public static void setColor(Object gr, int col) {
		paint.setColor(col & 0x00ffffff | 0xff000000);
	}

	public static void setLineStyle(Object gr, int col, double width) {
		setColor(gr, col);
		paint.setStrokeWidth((float) width);
	}

	/**
	 * The paint style is saved and restored so a fill does not change the style later shape calls
	 * inherit.
	 */
	public static void fillRect(Object gr, int x, int y, int w, int h) {
		Style save = paint.getStyle();
		paint.setStyle(Style.FILL);
		((Canvas) gr).drawRect(x, y, x + w, y + h, paint);
		paint.setStyle(save);
	}

	/**
	 * Saves before clipping so clearClip's restore undoes exactly this clip; each setClip needs
	 * one clearClip.
	 */
	public static void setClip(Object gr, int x, int y, int w, int h) {
		((Canvas) gr).save();
		((Canvas) gr).clipRect(x, y, x + w, y + h);
	}

	public static void clearClip(Object gr) {
		((Canvas) gr).restore();
	}

	public static void fillRoundRect(Object gr, int x, int y, int w, int h, int r) {
		Style save = paint.getStyle();
		paint.setStyle(Style.FILL);
		((Canvas) gr).drawRoundRect(new RectF(x, y, x + w, y + h), r, r, paint);
		paint.setStyle(save);
	}

	public static void drawRect(Object gr, int x, int y, int w, int h) {
		Style save = paint.getStyle();
		paint.setStyle(Style.STROKE);
		((Canvas) gr).drawRect(x, y, x + w, y + h, paint);
		paint.setStyle(save);
	}

	public static void drawRoundRect(Object gr, int x, int y, int w, int h, int r) {
		Style save = paint.getStyle();
		paint.setStyle(Style.STROKE);
		((Canvas) gr).drawRoundRect(new RectF(x, y, x + w, y + h), r, r, paint);
		paint.setStyle(save);
	}

	/**
	 * Draws a filled polygon from the first l points; fewer than two points draw nothing, and the
	 * path is closed back to the first point.
	 */
	public static void fillPolygon(Object gr, int hexPolygonX[], int hexPolygonY[], int l) {
		if (l > 1) {
			Style save = paint.getStyle();
			paint.setStyle(Style.FILL);
			Path p = new Path();
			p.moveTo(hexPolygonX[0], hexPolygonY[0]);
			for (int i = 1; i < l; i++) {
				p.lineTo(hexPolygonX[i], hexPolygonY[i]);
			}
			p.lineTo(hexPolygonX[0], hexPolygonY[0]);
			((Canvas) gr).drawPath(p, paint);
			paint.setStyle(save);
		}
	}

	public static void drawLine(Object gr, int x1, int y1, int x2, int y2) {
		((Canvas) gr).drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * The name must already be cached; plain bitmaps are drawn at their pixel size, while hiRes or
	 * loRes bitmaps are stretched to their logical size.
	 */
	public static void drawImage(Object gr, String name, int x, int y) {
		AndroidImage ai = imgs.get(name);
		if (!ai.hiRes && !ai.loRes) {
			((Canvas) gr).drawBitmap(ai.bitmap, x, y, imageDrawPaint);
		} else {
			((Canvas) gr).drawBitmap(ai.bitmap, null, new Rect(x, y, x + getImageWidth(ai), y + getImageHeight(ai)),
					imageDrawPaint);
		}
	}

	public static void drawImage(Object gr, Image img, int x, int y) {
		AndroidImage ai = imgs.get(img.name);
		if (!ai.hiRes && !ai.loRes) {
			((Canvas) gr).drawBitmap(ai.bitmap, x, y, imageDrawPaint);
		} else {
			((Canvas) gr).drawBitmap(ai.bitmap, null, new Rect(x, y, x + getImageWidth(ai), y + getImageHeight(ai)),
					imageDrawPaint);
		}
	}

	/**
	 * Stretches the whole bitmap into w by h regardless of its resolution flags.
	 */
	public static void drawImage(Object gr, String name, int x, int y, int w, int h) {
		((Canvas) gr).drawBitmap(imgs.get(name).bitmap, null, new Rect(x, y, x + w, y + h), imageDrawPaint);
	}

	public static void drawImage(Object gr, Image img, int x, int y, int w, int h) {
		((Canvas) gr).drawBitmap(imgs.get(img.name).bitmap, null, new Rect(x, y, x + w, y + h), imageDrawPaint);
	}

	/**
	 * The source rectangle is in logical units and is mapped to bitmap pixels: halved for loRes,
	 * doubled for hiRes. Source (100,40,60,20) on a hiRes image reads pixels (200,80,120,40).
	 */
	public static void drawImage(Object gr, Image img, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY,
			int dstW, int dstH) {
		AndroidImage ai = imgs.get(img.name);
		if (ai.loRes) {
			srcX = srcX / 2;
			srcY = srcY / 2;
			srcW = srcW / 2;
			srcH = srcH / 2;
		} else if (ai.hiRes) {
			srcX = srcX * 2;
			srcY = srcY * 2;
			srcW = srcW * 2;
			srcH = srcH * 2;
		}
		((Canvas) gr).drawBitmap(imgs.get(img.name).bitmap, new Rect(srcX, srcY, srcX + srcW, srcY + srcH), new Rect(
				dstX, dstY, dstX + dstW, dstY + dstH), imageDrawPaint);
	}

	public static int getImageWidth(String name) {
		AndroidImage ai = imgs.get(name);
		return getImageWidth(ai);
	}

	public static int getImageHeight(String name) {
		AndroidImage ai = imgs.get(name);
		return getImageHeight(ai);
	}

	/**
	 * Logical width: a 512 px hiRes bitmap reports 256, a 250 px loRes bitmap reports 500.
	 */
	private static int getImageWidth(AndroidImage ai) {
		return (int) (ai.bitmap.getWidth() / (ai.hiRes ? 2.0 : (ai.loRes ? 0.5 : 1.0)));
	}

	private static int getImageHeight(AndroidImage ai) {
		return (int) (ai.bitmap.getHeight() / (ai.hiRes ? 2.0 : (ai.loRes ? 0.5 : 1.0)));
	}

	/**
	 * Tries a font asset by name, then a system family of that name, then the default sans serif;
	 * the first found is cached under the requested name.
	 */
	protected static Typeface getTypeface(String name) {
		Typeface tf = fonts.get(name);
		if (tf == null) {
			try {
				tf = assetManager.createFromAsset(name);
			} catch (Exception e) {
				Log.w("Failed", "Could not load '" + name + "'!");
			}
			if (tf == null) {
				tf = Typeface.create(name, Typeface.NORMAL);
			}
			if (tf == null) {
				tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
			if (tf == null) {
				System.err.println("Could not load Font: " + name);
			} else {
				fonts.put(name, tf);
			}
		}
		return tf;
	}

	/**
	 * Measures the tight bounds of the text, not the advance width; it also leaves the shared
	 * paint set to this font and size.
	 */
	public static int getStringWidth(String font, final int size, String text) {
		paint.setTypeface(getTypeface(font));
		paint.setTextSize(size);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * Defaults to HelveticaNeue at 40 px, centered.
	 */
	public static void drawString(Object gr, String text, int x, int y, int w, int h) {
		drawString(gr, "HelveticaNeue", 40, text, x, y, w, h);
	}

	/**
	 * Align 1 centers each line.
	 */
	public static void drawString(Object gr, String font, int size, String text, int x, int y, int w, int h) {
		drawString(gr, font, size, text, x, y, w, h, 1);
	}

	/**
	 * Text is split into lines at '|' and each line is wrapped greedily at spaces so that no line
	 * is wider than w; a single word wider than w gets a line of its own and is not broken.
	 * Example: if "aa bb" fits but "aa bb cc" does not, the lines are "aa bb" and "cc". Align 0 or
	 * any value other than 1 and 2 draws left-aligned.
	 */
	public static void drawString(Object gr, String font, int size, String text, int x, int y, int w, int h, int align) {
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setTypeface(getTypeface(font));
		paint.setTextSize(size);
		Rect bounds = new Rect();
		paint.getFontMetrics(fm);
		ArrayList<String> list = new ArrayList<String>();
		String sp = getSplitString();
		String[] lines = text.split(sp);
		for (int j = 0; j < lines.length; j++) {
			String[] words = lines[j].split(" ");
			String line = "";
			int i = 0;
			for (; i < words.length; i++) {
				String leerZeichen = (line.isEmpty() ? "" : " ");
				String l = line + leerZeichen + words[i];
				paint.getTextBounds(l, 0, l.length(), bounds);
				if ((bounds.width() > w)) {
					if (line.isEmpty()) {
						list.add(words[i]);
					} else {
						list.add(line);
						line = words[i];
					}
				} else {
					line = line + leerZeichen + words[i];
				}
			}
			if (!line.isEmpty()) {
				list.add(line);
			}
		}
		for (String s : list) {
			paint.getTextBounds(s, 0, s.length(), bounds);
			int tw = bounds.width();
			// fm.top is negative, so y - fm.top places the top of the text at y. align 1 centers
			// the line horizontally within w, align 2 ends it at the right edge of w.
			PointF p = new PointF(bounds.left + x, y - fm.top);
			if (align == 1) {
				p.set(bounds.left + x + w / 2 - tw / 2, y - fm.top);
			} else if (align == 2) {
				p.set(bounds.left + x + w - tw, y - fm.top);
			}
			((Canvas) gr).drawText(s, p.x, p.y, paint);
			// Each line advances by ascent plus descent plus leading of the current font.
			y = (int) (y + (-fm.ascent + fm.descent + fm.leading));
		}
	}

	/**
	 * Each name gets one player, prepared synchronously from the asset file descriptor; after an
	 * IOException the player is not cached, so the next call tries again.
	 */
	public static Object loadSample(String name) {
		MediaPlayer snd = soundMap.get(name);
		if (snd != null)
			return snd;
		try {
			snd = new MediaPlayer();
			snd.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AssetFileDescriptor afd = assetManager.openFd("data/" + name);
			snd.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			snd.prepare();
			soundMap.put(name, snd);
			revSoundMap.put(snd, name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return snd;
	}

	public static void openBrowser(String address) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
		activity.startActivity(browserIntent);
	}

	/**
	 * Does nothing once the menu master is quitting. A sound not yet playing is rewound before
	 * start, one already playing just continues, and the start happens on a new thread so the
	 * caller does not wait.
	 */
	public static void playSample(String name) {
		if (!BaseActivity.menuMaster.quit) {
			final MediaPlayer snd = soundMap.get(name);
			if (snd != null) {
				try {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							if (!snd.isPlaying()) {
								snd.seekTo(0);
							}
							snd.start();
						}
					});
					t.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				System.err.println("Could not play sound: " + name);
			}
		}
	}

	/**
	 * Pauses instead of stopping so the player stays prepared and playSample can rewind and start
	 * it again.
	 */
	public static void stopSample(String name) {
		final MediaPlayer snd = soundMap.get(name);
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (snd != null && snd.isPlaying()) {
						snd.pause();
					}
				}
			});
			t.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * v must be a BackgroundMusicPlayer; on completion it receives the sound name from
	 * revSoundMap. A later call replaces the earlier listener for that sound.
	 */
	public static void callbackSample(String name, final Object v) {
		MediaPlayer snd = soundMap.get(name);
		if (snd == null)
			return;
		snd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				((BackgroundMusicPlayer)v).soundFinished(revSoundMap.get(mp));
			}
		});
	}

	public static Object getCallbackSample(Object os) {
		return null;
	}

	/**
	 * Reads the asset "data/<url>.txt" line by line; a missing file gives an empty vector.
	 */
	public static Vector<String> readResourceFile(String url) {
		try {
			InputStream in = assetManager.open("data/" + url + ".txt");
			return read(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new Vector<String>();
	}

	/**
	 * Files live in app-private storage with '/' turned into '_', so "save/game" is stored as
	 * "save_game", the same mapping writeText uses.
	 */
	public static Vector<String> readFile(String url) {
		try {
			InputStream in = activity.openFileInput(url.replace('/', '_'));
			return read(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return new Vector<String>();
		}
	}

	/**
	 * Decodes UTF-8 lines. The reader turns a byte order mark into the character U+FEFF, which
	 * encodes back to EF BB BF, so the first line's bytes are checked and the mark is dropped;
	 * only the first line is checked, and only when it is longer than 3 bytes.
	 */
	protected static Vector<String> read(InputStream is) {
		Vector<String> ret = new Vector<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF8"));
			String line;
			boolean detectBOM = true;
			while ((line = br.readLine()) != null) {
				if (detectBOM) {
					detectBOM = false;
					byte b[] = line.getBytes("UTF8");
					if (b.length > 3) {
						byte bom[] = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
						boolean foundBoom = true;
						for (int i = 0; i < 3; i++) {
							if (b[i] != bom[i]) {
								foundBoom = false;
								break;
							}
						}
						if (foundBoom) {
							line = new String(b, 3, b.length - 3, "UTF8");
						}
					}
				}
				ret.add(line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Overwrites the file with each element followed by a newline; returns false on any failure.
	 */
	public static boolean writeText(String url, Vector<String> text) {
		try {
			OutputStream os = activity.openFileOutput(url.replace('/', '_'), Context.MODE_PRIVATE);
			BufferedWriter fr = new BufferedWriter(new OutputStreamWriter(os, "UTF8"));
			for (int i = 0; i < text.size(); i++) {
				fr.write(text.elementAt(i) + "\n");
			}
			fr.close();
			return true;
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public static int toInt(String s) {
		return Integer.parseInt(s);
	}

	public static double toDouble(String s) {
		return Double.parseDouble(s);
	}

	/**
	 * Opens connection slot id; on success it stores the connection in activity.net[id], sends a
	 * message with handle 2 and then one with handle 0x14, returning the second send's result. A
	 * failed connect returns 1.
	 */
	public static int connectClient(int id, String name, String pwd, String language) {
		BSWConnection bw = new BSWConnection(id);
		if (bw.connect()) {
			activity.net[id] = bw;
			Vect v = new Vect();
			v.addElement("43");
			v.addElement("");
			v.addElement(language);
			v.addElement("");
			v.addElement("iOS");
			sendData(id, 2, v);
			Vect v2 = new Vect();
			v2.putString("PLAIN");
			v2.putString("");
			v2.putString(name);
			v2.putString(pwd);
			v2.putString("KingdomBuilder-App");
			v2.putString("");
			v2.putString("");
			v2.putString("iOS");
			return sendData(id, 0x14, v2);
		}
		return 1;
	}
	/**
	 * A negative id or empty slot is ignored and gives 0; a connection with a positive error code
	 * returns that code without sending.
	 */
	public static int sendData(int id, int handle, Vect param) {
		if (id > -1 && activity.net[id] != null) {
			if (activity.net[id].getError() > 0) {
				return activity.net[id].getError();
			}
			activity.net[id].send(handle, param);
		}
		return 0;
	}

	/**
	 * Returns a pending positive error code instead of closing; an empty slot gives 0.
	 */
	public static int close(int id) {
		if (activity.net[id] != null) {
			if (activity.net[id].getError() > 0) {
				return activity.net[id].getError();
			}
			activity.net[id].close();
		}
		return 0;
	}

	/**
	 * On the UI thread, a view detached from its parent is re-added to nativParentView, then one
	 * animator is built for whichever of alpha, position and rotate-scale change. Position targets
	 * are top-left corners: center minus half the frame size.
	 */
	public static void startAnimation(final NativAnimation anim) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (((View) anim.view.nativUIView).getParent() == null && anim.view.nativParentView != null) {
					((ViewGroup) anim.view.nativParentView).addView(((View) anim.view.nativUIView));
				}
				ArrayList<PropertyValuesHolder> l = new ArrayList<PropertyValuesHolder>();
				if (anim.isAlphaChangeing()) {
					l.add(PropertyValuesHolder.ofFloat("alpha", anim.getAlpha().floatValue()));
				}
				if (anim.isCenterChangeing()) {
					l.add(PropertyValuesHolder.ofFloat("x", anim.getCenter().x - anim.view.frame.width / 2));
					l.add(PropertyValuesHolder.ofFloat("y", anim.getCenter().y - anim.view.frame.height / 2));
				}
				if (anim.isRotateScaleChangeing()) {
					double rs[] = anim.getRotateScale();
					l.add(PropertyValuesHolder.ofFloat("scaleX", (float) (rs[0])));
					l.add(PropertyValuesHolder.ofFloat("scaleY", (float) (rs[1])));
					l.add(PropertyValuesHolder.ofFloat("rotation", (float) (rs[2])));
				}
				Interpolator ip = new AccelerateDecelerateInterpolator();
				// 0: linear, 1: ease in, 2: ease out, otherwise ease in and out
				switch (anim.getCurve()) {
				case 0:
					ip = new LinearInterpolator();
					break;
				case 1:
					ip = new AccelerateInterpolator();
					break;
				case 2:
					ip = new DecelerateInterpolator();
					break;
				default:
					break;
				}
				ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(anim.view.nativUIView,
						l.toArray(new PropertyValuesHolder[l.size()]));
				// Durations and delays are divided by 20 to get seconds: a duration of 30 runs
				// 1500 ms; negative delays become 0.
				oa.setDuration((int) (anim.getDuration() / 20.0f * 1000));
				oa.setStartDelay((int) Math.max(0, anim.getDelay() / 20.0f * 1000));
				oa.setInterpolator(ip);
				runningAnimations.put(oa, anim);
				oa.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						NativAnimation anim = runningAnimations.get(animation);
						if (anim != null) {
							anim.animationStarted();
						}
					}

					// The animator moves the view by translation, so at the end the final center
					// is written into the peer frame, the view is laid out at that frame and
					// translation is reset to 0, leaving it in the same place on screen.
					@Override
					public void onAnimationEnd(Animator animation) {
						NativAnimation anim = runningAnimations.remove(animation);
						if (anim != null) {
							if (anim.isCenterChangeing()) {
								int x = anim.getCenter().x;
								int y = anim.getCenter().y;
								anim.view.frame.x = x - anim.view.frame.width / 2;
								anim.view.frame.y = y - anim.view.frame.height / 2;
								setCenter(anim.view.nativUIView, x, y);
							}
							if (anim.view.nativUIView != null) {
								TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, 0);
								tAnimation.setDuration(1);
								((View) anim.view.nativUIView).startAnimation(tAnimation);
								Rectangle f = anim.view.frame;
								setFrame(anim.view.nativUIView, f.x, f.y, f.width, f.height);
								((View) anim.view.nativUIView).setTranslationX(0);
								((View) anim.view.nativUIView).setTranslationY(0);
							}
							anim.animationFinished();
						}
					}

					// Android also calls onAnimationEnd after a cancel; with the entry already
					// removed there, a cancelled animation never reports animationFinished.
					@Override
					public void onAnimationCancel(Animator animation) {
						runningAnimations.remove(animation);
					}
				});
				oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The parent is invalidated on every frame so it redraws around the moving
						// view.
						JavaView jv = runningAnimations.get(animation).view;
						View pv = (View) jv.nativParentView;
						if (pv != null) {
							pv.invalidate();
						}
					}
				});

				oa.start();
			}
		});
	}

	/**
	 * A regular expression, used by drawString to split text into lines at '|'.
	 */
	public static String getSplitString() {
		return "\\|";
	}

	public static Network getNetwork() {
		return new NetworkJava();
	}

	/**
	 * Density times 160 gives dots per inch, so a density of 2.0 returns 320.
	 */
	public static float getDensity() {
		return activity.getResources().getDisplayMetrics().density * 160;
	}

	public static int getScreenWidth() {
		return screenDimensionWidth;
	}

	public static int getScreenHeight() {
		return screenDimensionHeight;
	}

	public static void setScreenOrientation(int orientation) {
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * Fetches the address and returns the body with each line ended by "\n", or null on any
	 * exception.
	 */
	public static String getUrlRequest(String address) {
		String ret = null;
		try {
			ret = "";
			URL url = new URL(address);
			// The URL is rebuilt with each query name and value decoded and URL-encoded again, so
			// "q=a b" is sent as "q=a+b" and a value the caller has encoded ("%26" for a '&' in
			// it) is sent encoded once. A part without '=' keeps only its encoded name.
			String parts[] = url.getQuery().split("&");
			StringBuilder sb = new StringBuilder();
			sb.append(url.getProtocol()).append("://");
			sb.append(url.getHost()).append(url.getPort() == -1 ? "" : ":" + url.getPort());
			sb.append(url.getPath());
			for (int i = 0; i < parts.length; i++) {
				String par = parts[i];
				String val = "";
				if (i == 0) {
					sb.append('?');
				} else {
					sb.append('&');
				}
				int idx = parts[i].indexOf('=');
				if (idx > -1) {
					par = parts[i].substring(0, idx);
					if (idx + 1 < parts[i].length()) {
						val = parts[i].substring(idx + 1);
					}
					sb.append(URLEncoder.encode(URLDecoder.decode(par, "UTF-8"), "UTF-8")).append('=').append(URLEncoder.encode(URLDecoder.decode(val, "UTF-8"), "UTF-8"));
				} else {
					sb.append(URLEncoder.encode(URLDecoder.decode(par, "UTF-8"), "UTF-8"));
				}
			}
			url = new URL(sb.toString());
			URLConnection con = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				ret += inputLine + "\n";
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			ret = null;
		}
		return ret;
	}

	public static Serializable castSerializable(Object param) {
		return (Serializable) param;
	}

	/**
	 * Loads the source on demand, replaces any image already under destImageName and copies the
	 * resolution flags so the tinted copy reports the same logical size.
	 */
	public static Image getColorfilteredImage(String srcImageName,String destImageName, int bg) {
		AndroidImage src = imgs.get(srcImageName);
		if (src==null){
			loadImage(srcImageName);
			src = imgs.get(srcImageName);
		}
		if (imgs.containsKey(destImageName)){
			unloadImage(destImageName);
		}
		Bitmap bm = convertToColorfiltered(src.bitmap, bg);
		AndroidImage ai = new AndroidImage(destImageName, bm);
		ai.hiRes = src.hiRes;
		ai.loRes = src.loRes;
		imgs.put(destImageName, ai);
		return ai;
	}

	/**
	 * Each output channel is the sum of the source red, green and blue times the matching channel
	 * of bg, clamped to 1, with alpha kept. A grey pixel of 0.2 in each channel with bg 0xFF8000
	 * becomes red 0.6, green about 0.3, blue 0.
	 */
	private static Bitmap convertToColorfiltered(Bitmap src, int bg) {
		ColorMatrix colorMatrix = new ColorMatrix();

		float r=((bg>>16)&0xFF)/255f;
		float g=((bg>>8)&0xFF)/255f;
		float b=(bg&0xFF)/255f;
	    float matrix[] = {
	            r, r, r, 0, 0,
	            g, g, g, 0, 0,
	            b, b, b, 0, 0,
	            0f, 0f, 0f, 1f, 0f,
	      };
	      colorMatrix.set(matrix);
	      ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
	      // A mutable ARGB_8888 copy is needed so the canvas can draw onto it; the copy is
	      // filtered in place, replacing its pixels instead of blending over them.
	      Bitmap ret = src.copy(Bitmap.Config.ARGB_8888, true);
	      Paint paint = new Paint();
	      paint.setColorFilter(colorFilter);
	      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	      Canvas myCanvas = new Canvas(ret);
	      myCanvas.drawBitmap(ret, 0, 0, paint);

	      return ret;
	}
	/**
	 * Sets the four edges directly without layout parameters: (10,20,30,40) gives right 40 and
	 * bottom 60.
	 */
	private static void setViewFrame(View v,int x,int y,int w,int h){
		v.setLeft(x);
		v.setTop(y);
		v.setRight(x+w);
		v.setBottom(y+h);
	}
}
