/*
 * Shows a section listing the custom notes for one cleaning type, followed by one extra row for
 * writing a new note. Each bind sets up either the create row, whose Done key appends a note, or a
 * note row with swipe-to-delete, a tap to attach a photo and the photo itself. The section edits
 * currentInstructions in place and reports each add, delete and photo change to the delegate.
 * Photos come from a bitmap cached on the note, or are loaded with Picasso from the saved file
 * path.
 */
package com.elleren.dryv_android.app.sections.instructions.notes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.sections.instructions.InstructionSectionHeaderViewHolder;
import com.elleren.dryv_android.app.sections.instructions.SpecialInstructionsDelegate;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class InstructionNotesSection extends StatelessSection {

    /**
     * The list passed in is kept as is, not copied, so the section's adds and removes change the
     * caller's list too.
     */
    public List<CustomInstruction> currentInstructions;
    private final SpecialInstructionsDelegate delegate;
    private final Context context;
    private final CleaningType cleaningType;

    public InstructionNotesSection(int headerResourceId,
                                   @LayoutRes int itemResourceId,
                                   CleaningType cleaningType,
                                   final List<CustomInstruction> currentInstructions,
                                   Context context,
                                   SpecialInstructionsDelegate delegate) {

        super(headerResourceId, itemResourceId);
        // A null list becomes an empty one so size() and add() work; with no notes the section
        // still shows the single create row.
        this.currentInstructions = currentInstructions == null ? new LinkedList<CustomInstruction>() : currentInstructions;
        this.context = context;
        this.delegate = delegate;
        this.cleaningType = cleaningType;
    }

    @Override
    public int getContentItemsTotal() {
        // Add 1 to reserve a slot for creating a note
        return currentInstructions.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new InstructionNotesItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final InstructionNotesItemViewHolder viewHolder = (InstructionNotesItemViewHolder) holder;

        // The last slot is the create row: with 2 notes the total is 3, so position 2 shows the
        // text input and positions 0 and 1 show notes. Swipe is turned off so the hidden note
        // layout can't be swiped open.
        if (position == getContentItemsTotal() - 1) {
            viewHolder.swipeLayout.setSwipeEnabled(false);
            viewHolder.swipeLayout.setVisibility(View.GONE);
            viewHolder.createFrameLayout.setVisibility(View.VISIBLE);

            viewHolder.noteTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the Done action saves. The note is appended locally before the delegate
                    // hears of it, then the input is cleared and the keyboard hidden. Returning
                    // true consumes the action; other actions return false and keep their default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        CustomInstruction customInstruction = new CustomInstruction();
                        customInstruction.note = textView.getText().toString();
                        customInstruction.type = cleaningType.name;
                        currentInstructions.add(customInstruction);
                        delegate.specialInstructionAdded(customInstruction);
                        textView.setText("");
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewHolder.noteTextInput.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });
        }

        else {
            // A recycled holder may last have been the create row, so swipe and visibility are set
            // both ways on every bind.
            viewHolder.swipeLayout.setSwipeEnabled(true);
            viewHolder.swipeLayout.setVisibility(View.VISIBLE);
            viewHolder.createFrameLayout.setVisibility(View.GONE);

            final CustomInstruction customInstruction = currentInstructions.get(position);

            viewHolder.noteTextView.setText(customInstruction.note);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The note leaves the list before the delegate is given its position.
                    currentInstructions.remove(position);
                    delegate.specialInstructionDeleted(position);
                }
            });
            viewHolder.addPicContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delegate returns the file for the picture, or null when there is none.
                    // Only the path is stored; a later bind, seeing no cached bitmap, loads the
                    // file from it.
                    File imageFile = delegate.showPictureIntent(position);
                    if (imageFile != null) {
                        CustomInstruction customInstruction = currentInstructions.get(position);
                        customInstruction.imageFileURI = imageFile.getAbsolutePath();
                        delegate.specialInstructionUpdated(position, customInstruction);
                    }
                }
            });

            // When the load finishes, the bitmap is cached on the note bound here (notes added or
            // deleted meanwhile move positions), so later binds show it without loading the file
            // again.
            viewHolder.imageLoadTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    customInstruction.image = bitmap;
                    viewHolder.notePhotoImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // The target is kept as the view's tag because Picasso holds a Target only weakly;
            // without a strong reference it could be collected before the load completes.
            viewHolder.notePhotoImageView.setTag(viewHolder.imageLoadTarget);

            // If there is no image set show the add picture button
            if (customInstruction.image == null && customInstruction.imageFileURI == null) {
                viewHolder.notePhotoImageView.setVisibility(View.INVISIBLE);
                viewHolder.addPicContainer.setVisibility(View.VISIBLE);
            }

            else {
                // A cached bitmap is shown directly; only when it is missing is the file at
                // imageFileURI decoded through the target above.
                if (customInstruction.image != null) {
                    viewHolder.notePhotoImageView.setImageBitmap(customInstruction.image);
                }
                else {
                    Picasso.with(context)
                        .load(new File(customInstruction.imageFileURI))
                        .noFade()
                        .into(viewHolder.imageLoadTarget);
                }
                viewHolder.notePhotoImageView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden container's space in the row's
                // layout.
                viewHolder.addPicContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new InstructionSectionHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // This header always shows the fixed special-instructions title and no subtitle.
        final InstructionSectionHeaderViewHolder viewHolder = (InstructionSectionHeaderViewHolder) holder;
        viewHolder.title.setText(R.string.special_instructions);
        viewHolder.subTitle.setVisibility(View.GONE);
    }
}
