/*
 * Builds focusable image cards and binds each Movie to one: its title, its content text, a watch
 * progress bar looked up by the Movie's watch key, and a Glide image load into the card. Both the
 * requested image and the card's image area use one pixel size derived from Define.CARD_WIDTH.
 * Unbinding cancels the load and empties the card, so a recycled view does not keep the previous
 * episode's pictures.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.Define;
import com.android.siptv.stalker_iptv.util.Logp;

/**
 * Presents a Movie (one episode) as a MyImageCardView: the still image, the title, the overview
 * as content text and the watched part as a progress bar.
 */
public class CardPresenter extends Presenter {
    private static final String TAG = CardPresenter.class.getSimpleName();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        MyImageCardView cardView = new MyImageCardView(context);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Set once per view holder; binding an item never changes the image size.
        cardView.setMainImageDimensions(getImageWidth(context), getImageHeight(context));
        return new ViewHolder(cardView);
    }

    /**
     * Card images are Define.CARD_WIDTH dp wide and 16:9.
     */
    private static int getImageWidth(Context context) {
        return (int) SeriesUtils.convertDpToPixel(context, Define.CARD_WIDTH);
    }

    private static int getImageHeight(Context context) {
        // Integer division rounds down, so a card 320 px wide gets an image 180 px high.
        return getImageWidth(context) * 9 / 16;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items must be Movie objects; anything else fails here with a ClassCastException.
        Movie movie = (Movie) item;
        MyImageCardView cardView = (MyImageCardView) viewHolder.view;
        Logp.d(TAG, "onBindViewHolder : " + movie.getTitle());

        cardView.setTitleText(movie.getTitle());
        // The content text comes from the Movie's studio field.
        cardView.setContentText(movie.getStudio());
        cardView.setProgressBar(movie.getWatchDbKey());

        // The image is decoded at the card's pixel size and centre-cropped; when the load fails,
        // the episode_default drawable is handed to onLoadFailed.
        Glide.with(cardView.getContext())
                .load(movie.getCardImageUrl())
                .override(getImageWidth(cardView.getContext()), getImageHeight(cardView.getContext()))
                .centerCrop()
                .error(R.drawable.episode_default)
                .into(new CustomViewTarget<MyImageCardView, Drawable>(cardView) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                            @Nullable Transition<? super Drawable> transition) {
                        // Only a successfully loaded image passes true as the second argument.
                        view.setMainImage(resource, true);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        view.setMainImage(errorDrawable, false);
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        // Runs when Glide clears this target, as onUnbindViewHolder does; the
                        // request sets no placeholder, so the card gets null here.
                        view.setMainImage(placeholder, false);
                    }
                });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        MyImageCardView cardView = (MyImageCardView) viewHolder.view;
        // Cancels a load still running for this card and frees its image for reuse.
        Glide.with(cardView.getContext()).clear(cardView);
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
