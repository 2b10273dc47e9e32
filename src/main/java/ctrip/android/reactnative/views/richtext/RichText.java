/*
 * Turns the update's HTML into styled, clickable text in a TextView, then optionally loads the
 * images over the network. into applies font, colour and line cap, and parses the HTML with an
 * ImageGetter that returns a sized ImageSlot for each image. It wraps each ImageSpan in a
 * ClickableSpan that reports its index, and swaps each URLSpan for one that asks the URL listener
 * first. The slots are placed in the text at once, so layout sees final image sizes before any
 * bitmap arrives. load later fills each slot on a background thread and posts the result back to
 * the UI thread; builder settings must be made before into, since parsing reads them.
 */
package ctrip.android.reactnative.views.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.reactnative.views.htmltext.WrapContentShadowNode.HtmlTextUpdate;

/**
 * Puts HTML into a TextView at once (the caller measures right after): text with the update's font
 * size, colour and line cap, links and images that report taps, and each image as a slot of the
 * update's size (dp) that shows the placeholder. On a displayed view (fixImage) the images are then
 * loaded in the background and replace the placeholder, or the error image when loading fails.
 */
public class RichText {
    private final HtmlTextUpdate update;
    /**
     * On by default: image widths are capped at the TextView's content width.
     */
    private boolean autoFix = true;
    private OnImageClickListener imageClickListener;
    private OnURLClickListener urlClickListener;
    private Drawable errorImage;
    private Drawable placeHolder;

    private RichText(HtmlTextUpdate update) {
        this.update = update;
    }

    public static RichText from(HtmlTextUpdate update) {
        return new RichText(update);
    }

    /** Whether images wider than the TextView are scaled down to its width. */
    public RichText autoFix(boolean autoFix) {
        this.autoFix = autoFix;
        return this;
    }

    public RichText imageClick(OnImageClickListener listener) {
        this.imageClickListener = listener;
        return this;
    }

    public RichText urlClick(OnURLClickListener listener) {
        this.urlClickListener = listener;
        return this;
    }

    public RichText error(Drawable errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    public RichText placeHolder(Drawable placeHolder) {
        this.placeHolder = placeHolder;
        return this;
    }

    public void into(final TextView textView, boolean fixImage, int maxLines) {
        // A size of zero or less keeps the TextView's current text size.
        if (update.fontSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, update.fontSize);
        }
        if (!TextUtils.isEmpty(update.fontColor)) {
            textView.setTextColor(Color.parseColor(update.fontColor));
        }
        // A positive cap ends the text with an ellipsis; zero or less removes both the cap and the
        // ellipsis, resetting whatever an earlier call set on the same view.
        if (maxLines > 0) {
            textView.setMaxLines(maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        }

        // Filled by the ImageGetter while fromHtml runs, so once parsing returns every image has
        // its slot here.
        final List<ImageSlot> slots = new ArrayList<>();
        // Null HTML is parsed as empty text, which gives no images and no links.
        Spanned spanned = Html.fromHtml(update.html == null ? "" : update.html, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Each image gets its own slot; the sizes come from the update or, when unset,
                // from the placeholder.
                ImageSlot slot = new ImageSlot(source, slotSize(textView, update.imageWidth, true), slotSize(textView, update.imageHeight, false));
                slot.show(placeHolder);
                slots.add(slot);
                return slot;
            }
        }, null);

        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        final List<String> imageUrls = new ArrayList<>();
        // Index i in this array is both the position reported for the image and the index of its
        // source in imageUrls; all click spans share the one list, so each tap reports every URL.
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        for (int i = 0; i < images.length; i++) {
            imageUrls.add(images[i].getSource());
            final int position = i;
            // The click span covers exactly the image's range, so a tap on the image reaches
            // LinkMovementMethod as a click.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (imageClickListener != null) {
                        imageClickListener.imageClicked(imageUrls, position);
                    }
                }
            }, text.getSpanStart(images[i]), text.getSpanEnd(images[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            // The original span is removed first, so only the replacement handles taps on this
            // range.
            text.removeSpan(link);
            text.setSpan(new URLSpan(link.getURL()) {
                @Override
                public void onClick(View widget) {
                    // Falls back to the default link action when no listener is set or when the
                    // listener returns false.
                    if (urlClickListener == null || !urlClickListener.urlClicked(getURL())) {
                        super.onClick(widget);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        // LinkMovementMethod is what delivers taps to the clickable spans set above.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Images are fetched only with fixImage; otherwise the slots keep the placeholder.
        if (fixImage) {
            for (ImageSlot slot : slots) {
                load(textView, slot);
            }
        }
    }

    /** A size in dp from the update, or the placeholder's own size when it is not set (-1). */
    private int slotSize(TextView textView, float dp, boolean width) {
        if (dp > 0) {
            // Rounds dp to px: 100 dp at density 2.5 is 250 px.
            int px = (int) (dp * textView.getResources().getDisplayMetrics().density + 0.5f);
            // Content width; it is 0 or less before the view is laid out, and then no cap applies.
            int room = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            // Only the width is capped and the height keeps its computed value; a 250 px width in
            // 200 px of room gives a 200 px wide slot, so the image is squeezed rather than scaled
            // in proportion.
            return width && autoFix && room > 0 ? Math.min(px, room) : px;
        }
        // With no size and no placeholder, the slot is 0 by 0 and takes no room.
        if (placeHolder == null) {
            return 0;
        }
        return width ? placeHolder.getIntrinsicWidth() : placeHolder.getIntrinsicHeight();
    }

    private void load(final TextView textView, final ImageSlot slot) {
        // One thread per image; the fetches run independently and can finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    URLConnection connection = new URL(slot.source).openConnection();
                    // Ten-second limits for connecting and for each read.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    // shown as the error image below
                }
                // A failed fetch and a stream that decodeStream cannot read (it returns null) both
                // show errorImage; when that is null, the slot is left empty.
                final Drawable image = bitmap == null ? errorImage : new BitmapDrawable(textView.getResources(), bitmap);
                // show and invalidate must run on the UI thread, so the result is posted to the
                // view.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        slot.show(image);
                        textView.invalidate();
                    }
                });
            }
        }, "RichText-image").start();
    }

    /** The drawable of one image: a fixed-size slot that shows the placeholder, image or error image. */
    private static class ImageSlot extends Drawable {
        final String source;
        private Drawable shown;

        ImageSlot(String source, int width, int height) {
            this.source = source;
            // These bounds are what the span lays out; show copies them onto whatever it shows, so
            // a loaded image takes the slot's size rather than its own.
            setBounds(0, 0, width, height);
        }

        void show(Drawable drawable) {
            shown = drawable;
            if (shown != null) {
                shown.setBounds(getBounds());
            }
            // Asks the host to redraw, through the drawable callback if one is set.
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (shown != null) {
                shown.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
