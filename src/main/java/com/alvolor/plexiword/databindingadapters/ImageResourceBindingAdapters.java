/*
 * Binding adapters that pick an image name from a letter, a guess box status or a tutorial flag,
 * look up its resource id and set it as an ImageView's background. The lookup runs either on the
 * calling thread or on a new thread that posts the result back to the view. Each async loader
 * records itself for its view in a shared weak map when started, and its posted change is applied
 * only if it is still that view's latest loader, so loaders that finish out of order cannot
 * overwrite newer images. A synchronous load clears that record first, which drops any pending
 * async change for the view. Both loaders hold the view weakly and do nothing once it has been
 * collected.
 */
package com.alvolor.plexiword.databindingadapters;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.BindingAdapter;

import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.helpers.GuessboxNewHelper;
import com.alvolor.plexiword.helpers.ImageResourceHelper;
import com.alvolor.plexiword.helpers.SandboxNewHelper;
import com.alvolor.plexiword.models.Letter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * BindingAdapters that trigger the setting of background images to imageResources.
 */

public class ImageResourceBindingAdapters {

    /**
     * Background only depends on the status, so the letter and tutorial fields of the loader stay
     * unset.
     */
    @BindingAdapter({"imageResourceGuessboxBackground", "imageResourceGuessboxBackgroundIsBackgroundThread"})
    public static void setGuessboxBackgroundImageResource(ImageView view, GuessBoxStatus status, boolean isBackgroundThread) {
        if (isBackgroundThread) {
            new AsyncImageLoader(view, status, ImageResourceType.GuessboxBackgroundImageResource).start();
        } else {
            new SyncImageLoader(view, status, ImageResourceType.GuessboxBackgroundImageResource).applyBackgroundNow();
        }
    }

    /**
     * Letter images depend on both the letter and the guess box status.
     */
    @BindingAdapter({"imageResourceGuessboxLetter", "imageResourceGuessboxStatus", "imageResourceGuessboxIsBackgroundThread"})
    public static void setGuessboxLetterImageResource(ImageView view, Letter letter, GuessBoxStatus status, boolean isBackgroundThread) {
        if (isBackgroundThread) {
            new AsyncImageLoader(view, letter, status, ImageResourceType.GuessboxLetterImageResource).start();
        } else {
            new SyncImageLoader(view, letter, status, ImageResourceType.GuessboxLetterImageResource).applyBackgroundNow();
        }
    }

    /**
     * With requireAll false, any attribute left out of the layout arrives as its Java default, so
     * a missing letter is null and a missing isTutorial or isBackgroundThread is false; leaving
     * out the thread flag therefore loads synchronously.
     */
    @BindingAdapter(value = {"imageResourceSandboxLetter", "imageResourceSandboxIsTutorial", "imageResourceSandboxIsBackgroundThread"}, requireAll = false)
    public static void setSandboxLetterImageResource(ImageView view, Letter letter, boolean isTutorial, boolean isBackgroundThread) {
        if (isBackgroundThread) {
            new AsyncImageLoader(view, letter, isTutorial, ImageResourceType.SandboxLetterImageResource).start();
        } else {
            new SyncImageLoader(view, letter, isTutorial, ImageResourceType.SandboxLetterImageResource).applyBackgroundNow();
        }
    }

    /**
     * One-shot thread per binding call; it resolves the image on its own thread and posts the
     * background change to the view.
     */
    private static class AsyncImageLoader extends Thread {
        /**
         * The most recently started loader per view, touched only on the view's thread. A posted
         * change is applied only if its loader is still the latest for that view.
         */
        private static final Map<ImageView, AsyncImageLoader> latestLoaders = new WeakHashMap<>();

        private ImageResourceType imageType;
        private WeakReference<ImageView> viewRef;

        /**
         * Which of these three fields is set depends on the constructor used; the others keep
         * their defaults, null or false, and the helper for the chosen image type reads only the
         * ones it needs.
         */
        private Letter letter;
        private GuessBoxStatus status;
        private boolean isTutorial;

        private AsyncImageLoader(final @NonNull ImageView view, final Letter letter, final boolean isTutorial, final @NonNull ImageResourceType imageType) {
            this.imageType = imageType;
            viewRef = new WeakReference<>(view);
            this.letter = letter;
            this.isTutorial = isTutorial;
        }

        private AsyncImageLoader(final @NonNull ImageView view, final Letter letter, final GuessBoxStatus status, final @NonNull ImageResourceType imageType) {
            this.imageType = imageType;
            viewRef = new WeakReference<>(view);
            this.letter = letter;
            this.status = status;
        }

        private AsyncImageLoader(final @NonNull ImageView view, final GuessBoxStatus status, final @NonNull ImageResourceType imageType) {
            this.imageType = imageType;
            viewRef = new WeakReference<>(view);
            this.status = status;
        }

        /**
         * Registering before super.start() makes the map entry exist before the thread can post
         * anything. A later loader for the same view replaces this entry, which makes this
         * loader's pending change obsolete.
         */
        @Override
        public void start() {
            ImageView view = viewRef.get();
            if (view != null) {
                latestLoaders.put(view, this);
            }
            super.start();
        }

        @Override
        public void run() {
            final ImageView view = viewRef.get(); //weakReference

            if (view == null) {
                return;
            }

            // The lock only serializes name resolution and id lookup between loaders of the same
            // view; the posted runnable runs later outside it, which is why ordering is settled by
            // the latestLoaders check instead.
            synchronized (view) { //Lock the instance so multiple threads don't conflict
                String imageName = resolveImageName(imageType);

                final Integer resourceId = ImageResourceHelper.imageResourceId(view.getContext(), imageName);

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check. Example: loader A starts, then loader B; B finishes
                        // first and applies its image, then A's runnable sees B in the map and
                        // skips. If a SyncImageLoader removed the entry meanwhile, get returns
                        // null and the change is also skipped.
                        if (latestLoaders.get(view) == AsyncImageLoader.this) {
                            view.setBackgroundResource(resourceId);
                        }
                    }
                });
            }
        }

        /**
         * Maps the type to the matching helper; the empty string is returned only for a type not
         * covered by the three branches. The parameter shadows the field of the same name.
         */
        private String resolveImageName(ImageResourceType imageType) {
            String imageName = "";
            if (imageType == ImageResourceType.SandboxLetterImageResource) {
                imageName = sandboxLetterName();
            } else if (imageType == ImageResourceType.GuessboxLetterImageResource) {
                imageName = guessboxLetterName();
            } else if (imageType == ImageResourceType.GuessboxBackgroundImageResource) {
                imageName = guessboxBackgroundName();
            }
            return imageName;
        }

        private String guessboxBackgroundName() {
            return GuessboxNewHelper.guessboxBackgroundImageName(status);
        }

        private String guessboxLetterName() {
            return GuessboxNewHelper.guessboxLetterImageName(letter, status);
        }

        private String sandboxLetterName() {
            return SandboxNewHelper.sandboxLetterImageName(letter, isTutorial);
        }
    }

    /**
     * Runs on the calling thread and sets the background immediately.
     */
    private static class SyncImageLoader {
        /**
         * Same field layout and constructors as AsyncImageLoader, but the work happens inside
         * applyBackgroundNow on the calling thread.
         */
        private ImageResourceType imageType;
        private WeakReference<ImageView> viewRef;

        private Letter letter;
        private GuessBoxStatus status;
        private boolean isTutorial;

        private SyncImageLoader(final @NonNull ImageView view, final Letter letter, final boolean isTutorial, final @NonNull ImageResourceType imageType) {
            this.imageType = imageType;
            viewRef = new WeakReference<>(view);
            this.letter = letter;
            this.isTutorial = isTutorial;
        }

        private SyncImageLoader(final @NonNull ImageView view, final Letter letter, final GuessBoxStatus status, final @NonNull ImageResourceType imageType) {
            this.imageType = imageType;
            viewRef = new WeakReference<>(view);
            this.letter = letter;
            this.status = status;
        }

        private SyncImageLoader(final @NonNull ImageView view, final GuessBoxStatus status, final @NonNull ImageResourceType imageType) {
            this.imageType = imageType;
            viewRef = new WeakReference<>(view);
            this.status = status;
        }

        private void applyBackgroundNow() {
            final ImageView view = viewRef.get(); //weakReference
            if (view == null) {
                return;
            }
            // A change still posted by an earlier async loader must not replace this one.
            AsyncImageLoader.latestLoaders.remove(view);

            // Name and id are resolved on the calling thread, so this call blocks until the lookup
            // finishes.
            String imageName = resolveImageName(imageType);
            view.setBackgroundResource(ImageResourceHelper.imageResourceId(view.getContext(), imageName));
        }

        /**
         * Mirrors AsyncImageLoader.resolveImageName; a new ImageResourceType needs a branch in
         * both, or that type resolves to the empty name.
         */
        private String resolveImageName(ImageResourceType imageType) {
            String imageName = "";
            if (imageType == ImageResourceType.SandboxLetterImageResource) {
                imageName = sandboxLetterName();
            } else if (imageType == ImageResourceType.GuessboxLetterImageResource) {
                imageName = guessboxLetterName();
            } else if (imageType == ImageResourceType.GuessboxBackgroundImageResource) {
                imageName = guessboxBackgroundName();
            }
            return imageName;
        }

        private String guessboxBackgroundName() {
            return GuessboxNewHelper.guessboxBackgroundImageName(status);
        }

        private String guessboxLetterName() {
            return GuessboxNewHelper.guessboxLetterImageName(letter, status);
        }

        private String sandboxLetterName() {
            return SandboxNewHelper.sandboxLetterImageName(letter, isTutorial);
        }
    }

    /**
     * Selects which helper and which loader fields are used to build the image name.
     */
    private enum ImageResourceType {
        SandboxLetterImageResource,
        GuessboxLetterImageResource,
        GuessboxBackgroundImageResource
    }

}
