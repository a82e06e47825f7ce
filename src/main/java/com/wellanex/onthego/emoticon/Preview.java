/*
 * Shows a panel previewing one emoticon picked in an EmoticonSelectionView, where the user can
 * favorite it, confirm it or dismiss it. It creates its own OnEmoticonSelection, which a host
 * hands to EmoticonSelectionView.setOnEmoticonSelection via getOnEmoticonSelection. Each pick then
 * makes the panel visible with the emoticon's name, image and favorite icon. Tapping the image
 * passes the emoticon to OnEmoticonConfirm and hides the panel. Cancel only hides it.
 */
package com.wellanex.onthego.emoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wellanex.onthego.R;
import com.wellanex.onthego.objects.emoticon.Emoticon;
import com.squareup.picasso.Picasso;

public class Preview extends LinearLayout
{
    public interface OnEmoticonConfirm {
        void onConfirm(Emoticon emoticon);
    }

    /**
     * Set by emoticonSelected. The favorite and confirm handlers act on the last emoticon shown.
     */
    private Emoticon emoticon;
    @Bind(R.id.vep_favorite_imageview) ImageView favoriteIv;
    @Bind(R.id.vep_emoticon_imageview) ImageView emoticonProfileIv;
    @Bind(R.id.vep_emoticon_name_textview) TextView emoticonNameTv;

    private EmoticonSelectionView.OnEmoticonSelection onEmoticonSelection;
    private OnEmoticonConfirm onEmoticonConfirm;

    public Preview(Context context)
    {
        super(context);

        initViews();
    }

    public Preview(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public Preview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.view_emoticon_preview, this);
        // The listener is created before binding. The selection view calls it later, when the
        // bound fields are already set.
        onEmoticonSelection = new EmoticonSelectionView.OnEmoticonSelection() {
            @Override
            public void onSelect(Emoticon emoticon) {
                emoticonSelected(emoticon);
            }
        };
        ButterKnife.bind(this);
    }

    private void emoticonSelected(Emoticon emoticon) {
        // The panel becomes visible again even after cancel or confirm has hidden it.
        this.setVisibility(VISIBLE);
        this.emoticon = emoticon;
        emoticonNameTv.setText(emoticon.getName());
        Picasso.with(getContext()).load(emoticon.getPath()).fit().centerCrop().into(emoticonProfileIv);
        setFavoriteStatus();
    }

    /**
     * Picks the selected or unselected icon from the emoticon's current favorite flag.
     */
    private void setFavoriteStatus()
    {
        if (emoticon.isFavorite()) {
            favoriteIv.setImageResource(R.mipmap.ic_emoticon_favorite_selected);
        } else {
            favoriteIv.setImageResource(R.mipmap.ic_emoticon_favorite_unselected);
        }
    }

    @OnClick(R.id.vep_cancel_input)
    void onCancelPreview() {
        setVisibility(GONE);
    }

    @OnClick(R.id.vep_favorite_imageview)
    void onToggleFavorite() {
        // The toggle goes through Emoticon with the context, and then the icon is redrawn from the
        // new flag.
        this.emoticon.toggleFavorite(getContext());
        setFavoriteStatus();
    }

    @OnClick(R.id.vep_emoticon_imageview)
    void onConfirmEmoticonSelection()
    {
        // The confirm listener is optional. The panel hides either way.
        if (onEmoticonConfirm != null) {
            onEmoticonConfirm.onConfirm(emoticon);
        }
        setVisibility(GONE);
    }

    /**
     * A host passes this to EmoticonSelectionView.setOnEmoticonSelection so that grid taps open
     * this preview.
     */
    public EmoticonSelectionView.OnEmoticonSelection getOnEmoticonSelection() {
        return onEmoticonSelection;
    }

    public void setOnEmoticonConfirm(OnEmoticonConfirm onEmoticonConfirm) {
        this.onEmoticonConfirm = onEmoticonConfirm;
    }
}
