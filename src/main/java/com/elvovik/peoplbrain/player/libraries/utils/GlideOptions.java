/*
 * Builds Glide request options that keep the GlideOptions type through chained calls. Every
 * overridden builder method calls the RequestOptions version and casts the result back, which
 * holds because those methods return this object or a clone of it. The static factories start from
 * a fresh instance and apply a single setting. The six shortcut methods for crop, fit,
 * no-transform and no-animation build one shared instance on first use and hand out that same
 * object afterwards; being autoClone'd, it yields a copy when more options are chained on.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options for the generated Glide API. See {@link RequestOptions} and {@link
 * com.bumptech.glide.request.BaseRequestOptions} for the methods that work with this class.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  /**
   * Shared instances behind the shortcut methods below. Each stays null until its method is first
   * called and is autoClone'd before it is stored.
   */
  private static GlideOptions centerCropOptions;
  private static GlideOptions centerInsideOptions;
  private static GlideOptions fitCenterOptions;
  private static GlideOptions circleCropOptions;
  private static GlideOptions noTransformOptions;

  /**
   * Fresh options carrying only this Bitmap transformation. The factories that follow use the same
   * new-instance-then-one-setter pattern, so their results share no state with each other.
   */
  public static GlideOptions bitmapTransform(Transformation<Bitmap> transformation) {
    return new GlideOptions().transform(transformation);
  }

  @CheckResult
  public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
    return new GlideOptions().diskCacheStrategy(strategy);
  }

  public static GlideOptions timeoutOf(int value) {
    return new GlideOptions().timeout(value);
  }

  public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) {
    return new GlideOptions().decode(clazz);
  }

  @CheckResult
  public static GlideOptions encodeQualityOf(@IntRange(from = 0, to = 100) int value) {
    return new GlideOptions().encodeQuality(value);
  }

  public static GlideOptions errorOf(int value) {
    return new GlideOptions().error(value);
  }

  public static GlideOptions errorOf(Drawable value) {
    return new GlideOptions().error(value);
  }

  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat value) {
    return new GlideOptions().encodeFormat(value);
  }

  public static GlideOptions overrideOf(int width, int height) {
    return new GlideOptions().override(width, height);
  }

  /**
   * The single-size override applies the value to both width and height, so overrideOf(300)
   * matches overrideOf(300, 300).
   */
  public static GlideOptions overrideOf(int value) {
    return new GlideOptions().override(value);
  }

  public static GlideOptions priorityOf(@NonNull Priority value) {
    return new GlideOptions().priority(value);
  }

  public static GlideOptions placeholderOf(int value) {
    return new GlideOptions().placeholder(value);
  }

  public static GlideOptions placeholderOf(Drawable value) {
    return new GlideOptions().placeholder(value);
  }

  public static GlideOptions formatOf(@NonNull DecodeFormat value) {
    return new GlideOptions().format(value);
  }

  @CheckResult
  public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
    return new GlideOptions().downsample(strategy);
  }

  @CheckResult
  public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T value) {
    return new GlideOptions().set(option, value);
  }

  @CheckResult
  public static GlideOptions signatureOf(@NonNull Key signature) {
    return new GlideOptions().signature(signature);
  }

  @CheckResult
  public static GlideOptions frameOf(@IntRange(from = 0) long value) {
    return new GlideOptions().frame(value);
  }

  @CheckResult
  public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return new GlideOptions().sizeMultiplier(sizeMultiplier);
  }

  /**
   * Returns a new {@link GlideOptions} object with {@link
   * RequestOptions#skipMemoryCache(boolean)} called with the given value.
   * @param skipMemoryCache The new value for the current request.
   * @see RequestOptions#skipMemoryCache(boolean)
   */
  @CheckResult
  public static GlideOptions skipMemoryCacheOf(boolean skipMemoryCache) {
    return new GlideOptions().skipMemoryCache(skipMemoryCache);
  }

  /**
   * Returns a cached, auto-cloning instance with centerCrop applied.
   *
   * @see GlideOptions#centerCrop()
   */
  @CheckResult
  public static GlideOptions centerCropTransform() {
    // The first call builds and stores the instance, and every later call returns that same
    // object. The other shortcut methods follow this pattern too.
    if (centerCropOptions == null) {
      centerCropOptions = new GlideOptions().centerCrop().autoClone();
    }
    return centerCropOptions;
  }

  /**
   * Returns a cached, auto-cloning instance with centerInside applied.
   *
   * @see GlideOptions#centerInside()
   */
  @CheckResult
  public static GlideOptions centerInsideTransform() {
    if (centerInsideOptions == null) {
      centerInsideOptions = new GlideOptions().centerInside().autoClone();
    }
    return centerInsideOptions;
  }

  /**
   * Returns a cached, auto-cloning instance with fitCenter applied.
   *
   * @see GlideOptions#fitCenter()
   */
  @CheckResult
  public static GlideOptions fitCenterTransform() {
    if (fitCenterOptions == null) {
      fitCenterOptions = new GlideOptions().fitCenter().autoClone();
    }
    return fitCenterOptions;
  }

  /**
   * Returns a cached, auto-cloning instance with circleCrop applied.
   *
   * @see GlideOptions#circleCrop()
   */
  @CheckResult
  public static GlideOptions circleCropTransform() {
    if (circleCropOptions == null) {
      circleCropOptions = new GlideOptions().circleCrop().autoClone();
    }
    return circleCropOptions;
  }

  /**
   * Returns a cached, auto-cloning instance with dontTransform applied.
   *
   * @see GlideOptions#dontTransform()
   */
  @CheckResult
  public static GlideOptions noTransformation() {
    if (noTransformOptions == null) {
      noTransformOptions = new GlideOptions().dontTransform().autoClone();
    }
    return noTransformOptions;
  }

  /**
   * Same lazy, shared pattern as the fields above, for the no-animation instance.
   */
  private static GlideOptions noAnimationOptions;
  @CheckResult
  public static GlideOptions noAnimation() {
    // dontAnimate turns off decoders that give animated results, so a GIF loads as a still image.
    if (noAnimationOptions == null) {
      noAnimationOptions = new GlideOptions().dontAnimate().autoClone();
    }
    return noAnimationOptions;
  }

  @Override
  public GlideOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
    // Copies every setting the other options have set onto these. A setting the other options
    // leave unset keeps its current value here.
    return (GlideOptions) super.apply(o);
  }

  // Methods in BaseRequestOptions.

  @Override
  @CheckResult
  public GlideOptions sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
    return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  @CheckResult
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    // Lets source loads use an unbounded thread pool instead of the regular source pool.
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @Override
  @CheckResult
  public GlideOptions useAnimationPool(boolean flag) {
      return (GlideOptions) super.useAnimationPool(flag);
  }

  @Override
  @CheckResult
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    // When true, a load with no cached copy fails instead of fetching from the source.
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @Override
  @CheckResult
  public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  @CheckResult
  public GlideOptions priority(@NonNull Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  @Override
  @CheckResult
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @Override
  @CheckResult
  public GlideOptions placeholder(@DrawableRes int resourceId) {
    // Resource id form of placeholder; setting it clears a placeholder Drawable set earlier, and
    // the Drawable form clears the id the same way.
    return (GlideOptions) super.placeholder(resourceId);
  }

  @Override
  @CheckResult
  public GlideOptions fallback(@Nullable Drawable drawable) {
    // Fallback is shown when the model is null, whereas error covers loads that fail.
    return (GlideOptions) super.fallback(drawable);
  }

  @Override
  @CheckResult
  public GlideOptions fallback(@DrawableRes int resourceId) {
    return (GlideOptions) super.fallback(resourceId);
  }

  @Override
  @CheckResult
  public GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @Override
  @CheckResult
  public GlideOptions error(@DrawableRes int resourceId) {
    return (GlideOptions) super.error(resourceId);
  }

  @Override
  @CheckResult
  public GlideOptions theme(@Nullable Resources.Theme theme) {
    // Theme used to resolve drawable resource ids for the placeholder, error and fallback.
    return (GlideOptions) super.theme(theme);
  }

  @Override
  @CheckResult
  public GlideOptions skipMemoryCache(boolean skip) {
    return (GlideOptions) super.skipMemoryCache(skip);
  }

  @Override
  @CheckResult
  public GlideOptions override(int width, int height) {
    // Loads at this size in pixels instead of the size taken from the target view.
    return (GlideOptions) super.override(width, height);
  }

  @Override
  @CheckResult
  public GlideOptions override(int size) {
    return (GlideOptions) super.override(size);
  }

  @Override
  @CheckResult
  public GlideOptions signature(@NonNull Key signature) {
    // The signature becomes part of the cache key, so changing it makes results cached under the
    // old one miss.
    return (GlideOptions) super.signature(signature);
  }

  @Override
  @CheckResult
  public <T> GlideOptions set(@NonNull Option<T> option, @NonNull T value) {
    return (GlideOptions) super.set(option, value);
  }

  @Override
  @CheckResult
  public GlideOptions decode(@NonNull Class<?> clazz) {
    // Restricts decoding to resources of the given class.
    return (GlideOptions) super.decode(clazz);
  }

  @Override
  @CheckResult
  public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @Override
  @CheckResult
  public GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
    return (GlideOptions) super.encodeQuality(quality);
  }

  @Override
  @CheckResult
  public GlideOptions frame(@IntRange(from = 0) long frameTimeMicros) {
    return (GlideOptions) super.frame(frameTimeMicros);
  }

  @Override
  @CheckResult
  public GlideOptions format(@NonNull DecodeFormat format) {
    return (GlideOptions) super.format(format);
  }

  @Override
  @CheckResult
  public GlideOptions disallowHardwareConfig() {
    // Stops Glide from decoding into hardware Bitmaps, whose pixels cannot be read from software.
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @Override
  @CheckResult
  public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @Override
  @CheckResult
  public GlideOptions timeout(int timeoutMs) {
    return (GlideOptions) super.timeout(timeoutMs);
  }

  @Override
  @CheckResult
  public GlideOptions optionalCenterCrop() {
    // Optional form: unlike centerCrop, it does not make the request fail for resource types that
    // have no matching transformation.
    return (GlideOptions) super.optionalCenterCrop();
  }

  @Override
  @CheckResult
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @Override
  @CheckResult
  public GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  @Override
  @CheckResult
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @Override
  @CheckResult
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @Override
  @CheckResult
  public GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @Override
  @CheckResult
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }

  @Override
  @CheckResult
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @Override
  @CheckResult
  public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  @SuppressWarnings("unchecked")
  @Override
  @SafeVarargs
  @CheckResult
  public final GlideOptions transform(Transformation<Bitmap>... transformations) {
    // SafeVarargs is only allowed on final, static or private methods, which is why this override
    // is final. The transformations run in the order given.
    return (GlideOptions) super.transform(transformations);
  }

  @Override
  @SuppressWarnings("unchecked")
  @Deprecated
  @SafeVarargs
  @CheckResult
  public final GlideOptions transforms(Transformation<Bitmap>... transformations) {
    // Deprecated alias that forwards to the same varargs transformation path.
    return (GlideOptions) super.transforms(transformations);
  }

  @Override
  @CheckResult
  public <Y> GlideOptions optionalTransform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @Override
  @CheckResult
  public <Y> GlideOptions transform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @Override
  @CheckResult
  public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @Override
  @CheckResult
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @Override
  @CheckResult
  public GlideOptions lock() {
    // After lock, any change throws IllegalStateException unless autoClone is also set.
    return (GlideOptions) super.lock();
  }

  @Override
  @CheckResult
  public GlideOptions autoClone() {
    // Locks the options and marks them so that a change returns a modified clone instead of
    // throwing. The cached shortcut instances rely on this.
    return (GlideOptions) super.autoClone();
  }

  @Override
  public GlideOptions clone() {
    // The copy keeps the current settings but is unlocked and not auto-cloning, so it can be
    // changed freely. The cast holds because Object.clone keeps the runtime class.
    return (GlideOptions) super.clone();
  }

  @Override
  @CheckResult
  public GlideOptions dontAnimate() {
    // Used by noAnimation above to build its shared instance.
    return (GlideOptions) super.dontAnimate();
  }
}
