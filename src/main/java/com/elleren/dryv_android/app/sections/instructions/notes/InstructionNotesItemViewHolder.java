/*
 * Holds the views of one note row, looked up once per inflated view: a swipe layout with a delete
 * button, the note text, a photo and an add-picture container, plus a create frame with a text
 * input for writing a new note.
 */
package com.elleren.dryv_android.app.sections.instructions.notes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.elleren.dryv_android.app.R;
import com.squareup.picasso.Target;

public class InstructionNotesItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Not final: the section puts a new Picasso target here on each bind of a note row.
     */
    public Target imageLoadTarget;
    public final SwipeLayout swipeLayout;
    public final Button deleteButton;
    public final TextView noteTextView;
    public final LinearLayout addPicContainer;
    public final ImageView notePhotoImageView;
    public final FrameLayout createFrameLayout;
    public final FrameLayout viewFrameLayout;
    public final EditText noteTextInput;

    /**
     * Each cast assumes the item layout defines these ids with these widget types; a mismatch
     * fails here, when the holder is built.
     */
    public InstructionNotesItemViewHolder(View view) {
        super(view);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
        deleteButton = (Button) view.findViewById(R.id.delete);
        noteTextView = (TextView) view.findViewById(R.id.note_text);
        addPicContainer = (LinearLayout) view.findViewById(R.id.add_pic_container);
        notePhotoImageView = (ImageView) view.findViewById(R.id.note_photo);

        createFrameLayout = (FrameLayout) view.findViewById(R.id.create_frame_layout);
        viewFrameLayout = (FrameLayout) view.findViewById(R.id.view_frame_layout);
        noteTextInput = (EditText) view.findViewById(R.id.note_text_input);
    }
}
