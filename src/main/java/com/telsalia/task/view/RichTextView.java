package com.telsalia.task.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a post's HTML with its links and pictures; each picture is loaded in the background and
 * drawn across the view's width once it arrives.
 */
public class RichTextView extends TextView {

    /** Picasso keeps its targets only weakly, so the pending ones are held here. */
    private final List<Target> targets = new ArrayList<>();

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String html) {
        targets.clear();
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(Html.fromHtml(html == null ? "" : html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final UrlDrawable drawable = new UrlDrawable();
                if (source == null || source.isEmpty()) {
                    return drawable;
                }
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        int width = getWidth() - getPaddingLeft() - getPaddingRight();
                        if (width <= 0) {
                            width = bitmap.getWidth();
                        }
                        drawable.picture = new BitmapDrawable(getResources(), bitmap);
                        drawable.picture.setBounds(0, 0, width, width * bitmap.getHeight() / bitmap.getWidth());
                        drawable.setBounds(drawable.picture.getBounds());
                        targets.remove(this);
                        setText(getText());
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        targets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                targets.add(target);
                Picasso.with(getContext()).load(source).into(target);
                return drawable;
            }
        }, null));
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable picture;

        @Override
        public void draw(Canvas canvas) {
            if (picture != null) {
                picture.draw(canvas);
            }
        }
    }
}
