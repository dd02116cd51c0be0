/*
 * Lets the user choose instruction options and write notes, with optional photos, for one cleaning
 * type, then returns them to the caller as result extras. onCreate reads the cleaning type and any
 * existing notes from the intent. It builds a sectioned RecyclerView with one section per
 * instruction category and a final notes section. Those sections report back through the two
 * delegate interfaces, which update noteList and selectedInstructions. Photo capture runs from
 * showPictureIntent to onActivityResult, tied together by selectedPhotoNoteIndex. Submit and
 * finish both check the required categories before setResultAndCleanUp packs both collections and
 * a disable flag into the result.
 */
package com.elleren.dryv_android.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.elleren.dryv_android.app.R;
import com.elleren.dryv_android.app.sections.instructions.InstructionOptionSelectionDelegate;
import com.elleren.dryv_android.app.sections.instructions.InstructionsSectionedRecyclerViewAdapter;
import com.elleren.dryv_android.app.sections.instructions.SpecialInstructionsDelegate;
import com.elleren.dryv_android.app.sections.instructions.multi.InstructionMultiSelectSection;
import com.elleren.dryv_android.app.sections.instructions.notes.InstructionNotesSection;
import com.elleren.dryv_android.app.sections.instructions.single.InstructionSingleSelectSection;
import com.elleren.dryv_android_core.app.models.address.CleaningType;
import com.elleren.dryv_android_core.app.models.address.InstructionCategory;
import com.elleren.dryv_android_core.app.models.address.InstructionOption;
import com.elleren.dryv_android_core.app.models.product.CustomInstruction;
import com.elleren.dryv_android_core.app.utils.MixpanelManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddNotesActivity extends DryvActivity implements InstructionOptionSelectionDelegate, SpecialInstructionsDelegate {
    /**
     * Used both to read the incoming notes and to return the edited notes in the result.
     */
    public static final String NOTE_LIST_EXTRA = "note_list";
    public static final String INSTRUCTION_OPTIONS_EXTRA = "instruction_options_list";
    public static final String SHOULD_DISABLE_CLEANING_TYPE = "should_disable_cleaning_type";
    /**
     * Holds the same text as the literal key onCreate reads the cleaning type with.
     */
    public static final String CLEANING_TYPE = "cleaning_type";
    private static final int REQUEST_IMAGE_CAPTURE = 110;

    private Toolbar toolbar;
    private RecyclerView instructionsRecyclerView;
    private InstructionNotesSection notesSection;
    private Button submitButton;
    private SectionedRecyclerViewAdapter viewAdapter;
    private ArrayList<CustomInstruction> noteList;
    /**
     * Keyed by instruction category id; the value is the list of chosen options. A single-select
     * category holds a one-element list.
     */
    private HashMap<Integer, List<InstructionOption>> selectedInstructions;
    private CleaningType cleaningType;
    /**
     * -1 means no photo capture is pending; otherwise it is the noteList index that the photo
     * belongs to.
     */
    private int selectedPhotoNoteIndex = -1;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_notes);
        noteList = new ArrayList<>();
        // The intent must carry cleaning_type, because cleaningType is used below without a null
        // check.
        cleaningType = (CleaningType) getIntent().getExtras().get("cleaning_type");
        ArrayList<CustomInstruction> existingNotes = getIntent().getParcelableArrayListExtra(NOTE_LIST_EXTRA);
        if (existingNotes != null) {
            noteList = existingNotes;
        } else {
            noteList = new ArrayList<>();
        }

        if (cleaningType.selectedOptions == null) {
            selectedInstructions = new HashMap<>();
        } else {
            // Reuses the cleaning type's own map. Earlier selections therefore show as selected,
            // and new picks are written into that same map.
            selectedInstructions = cleaningType.selectedOptions;
        }

        // The views must be looked up first, because buildInstructionUI and the toolbar calls
        // below use them.
        hydrateViewObjects();
        buildInstructionUI();

        // fitsSystemWindows is set on the toolbar only when running on API 19 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            toolbar.setFitsSystemWindows(true);
        }
        toolbar.setTitle(R.string.add_instructions_title);

        submitButton.setOnClickListener(submitInstructions());
    }

    @Override
    public void finish() {
        // By Java precedence the dialog shows when the type is "Repairs or Alterations" with no
        // notes, or whenever a required instruction category still lacks its selection.
        if (cleaningType.name.equals("Repairs or Alterations") && noteList.size() == 0 ||
                !allRequiredOptionsSelected()) {
            // The format string receives the cleaning type name twice; the button label below uses
            // the name in upper case.
            String removeCleaningTypeMessage = String.format(getResources().getString(R.string.instructions_required_message), cleaningType.name, cleaningType.name);
            String removeCleaningTypeAction = String.format(getResources().getString(R.string.remove_cleaning_type), cleaningType.name.toUpperCase());
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_instructions_title)
                    .setMessage(removeCleaningTypeMessage)
                    .setNegativeButton(removeCleaningTypeAction, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Choosing removal still returns RESULT_OK, but with the disable flag
                            // set to true.
                            setResultAndCleanUp(true);
                        }
                    })
                    .setPositiveButton(R.string.continue_adding_instructions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only closes the dialog; the activity stays open for more input.
                            dialogInterface.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            setResultAndCleanUp(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (selectedPhotoNoteIndex >= 0) {
                // The photo is downsampled in place, then the notes section is given a copy of
                // the list (it keeps its own, as the delegate's adds go to noteList) and redrawn.
                resizeSavedPhoto();
                notesSection.currentInstructions = new ArrayList<>(noteList);
                viewAdapter.notifyDataSetChanged();
                selectedPhotoNoteIndex = -1;
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_CANCELED) {
            if (selectedPhotoNoteIndex >= 0) {
                // A cancelled capture clears the note's image path, so the note no longer points
                // at the file made for the capture, which holds no photo.
                noteList.get(selectedPhotoNoteIndex).imageFileURI = null;
                selectedPhotoNoteIndex = -1;
            }
        }
    }

    @Override
    public void instructionOptionsSelected(InstructionCategory instructionCategory, InstructionOption instructionOption, boolean isSelected) {
        // Removing first means a deselect leaves the category with no entry, which
        // allRequiredOptionsSelected treats as unselected. Picking B after A replaces [A] with
        // [B].
        selectedInstructions.remove(instructionCategory.id);
        if (isSelected) {
            selectedInstructions.put(instructionCategory.id, Collections.singletonList(instructionOption));
        }
    }

    @Override
    public void instructionOptionsSelected(InstructionCategory instructionCategory, List<InstructionOption> instructionOptionList) {
        // Replaces the category's whole list. An empty list stays as an entry of size 0 and fails
        // any minSelection of 1 or more.
        selectedInstructions.put(instructionCategory.id, instructionOptionList);
    }

    /**
     * Method creates the Camera intent
     * After the picture is taken the user is brought back to the activity
     * onActivityResult is called from there
     *
     * @param currentNotePosition index of the note the photo belongs to
     * @return the file the photo will be written to, or null if no camera intent was started
     */
    @Override
    public File showPictureIntent(int currentNotePosition) {
        // The index is recorded before any check, so it stays set even when null is returned.
        // onActivityResult acts on it only for REQUEST_IMAGE_CAPTURE results.
        selectedPhotoNoteIndex = currentNotePosition;
        File photoFile = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent

        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // An IOException is swallowed here; photoFile stays null, so no camera intent is
                // started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider". It must match a declared
                // FileProvider, otherwise getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT, the camera writes the full image into this file instead of
                // returning a thumbnail. That is why onActivityResult never reads the data intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
        return photoFile;
    }

    @Override
    public void specialInstructionDeleted(int position) {
        // position indexes noteList, and remove(int) shifts every later note down by one.
        noteList.remove(position);
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    public void specialInstructionAdded(CustomInstruction instruction) {
        noteList.add(instruction);
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    public void specialInstructionUpdated(int index, CustomInstruction instruction) {
        // Removing and then adding at the same index replaces the note in place and keeps the
        // order. No redraw is requested here.
        noteList.remove(index);
        noteList.add(index, instruction);
    }

    private void hydrateViewObjects() {
        toolbar = (Toolbar) findViewById(R.id.add_notes_toolbar);
        instructionsRecyclerView = (RecyclerView) findViewById(R.id.add_instructions_recycler_view);
        submitButton = (Button) findViewById(R.id.submit_instructions_button);
    }

    private void buildInstructionUI() {
        // Sections are added in order, so the categories appear in the order of
        // instructionCategories, followed by the notes section.
        viewAdapter = new InstructionsSectionedRecyclerViewAdapter(this);

        if (cleaningType.instructionCategories != null) {
            for (InstructionCategory instructionCategory : cleaningType.instructionCategories) {
                StatelessSection section;
                // maxSelection of 1 gets a single-select section; any other value, 0 included,
                // gets a multi-select section. Each section receives the current selection, which
                // is null when nothing has been picked.
                if (instructionCategory.maxSelection == 1) {
                    section = new InstructionSingleSelectSection(R.layout.cell_instructions_section_headers, R.layout.cell_single_select_item_view, instructionCategory, selectedInstructions.get(instructionCategory.id), this);
                } else {
                    section = new InstructionMultiSelectSection(R.layout.cell_instructions_section_headers, R.layout.cell_multi_select_item_view, instructionCategory, selectedInstructions.get(instructionCategory.id), this);
                }
                viewAdapter.addSection(section);
            }
        }
        // The notes section is always added last, after all option categories. It gets a copy of
        // noteList (it keeps its own, as the delegate's adds go to noteList).
        notesSection = new InstructionNotesSection(R.layout.cell_instructions_section_headers, R.layout.cell_notes, cleaningType, new ArrayList<>(noteList), this, this);
        viewAdapter.addSection(notesSection);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        instructionsRecyclerView.setLayoutManager(layoutManager);
        instructionsRecyclerView.addItemDecoration(itemDecoration);
        instructionsRecyclerView.setAdapter(viewAdapter);
    }

    /**
     * Calls super.finish() directly, which bypasses the overridden finish() and its validation;
     * otherwise the dialog check would run again. The extras always carry the notes, the option
     * map and the flag.
     */
    private void setResultAndCleanUp(boolean shouldDisable) {
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelableArrayList(NOTE_LIST_EXTRA, noteList);
        resultBundle.putSerializable(INSTRUCTION_OPTIONS_EXTRA, selectedInstructions);
        resultBundle.putBoolean(SHOULD_DISABLE_CLEANING_TYPE, shouldDisable);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(resultBundle);

        setResult(RESULT_OK, resultIntent);
        super.finish();
        // 0 means no enter animation for the screen underneath; only the exit animation plays.
        overridePendingTransition(0, R.anim.anim_out_bottom_back);
    }

    /**
     * Every required category needs an entry whose size falls within minSelection and
     * maxSelection. With min 1 and max 2: no entry or [] fails, [a] passes, [a,b,c] fails. No
     * required categories at all returns true.
     */
    private boolean allRequiredOptionsSelected() {
        List<InstructionCategory> requiredInstructions = cleaningType.getRequiredInstructions();
        if (requiredInstructions.size() > 0) {
            for (InstructionCategory requiredInstruction : requiredInstructions) {
                List<InstructionOption> selectedInstruction = selectedInstructions.get(requiredInstruction.id);
                if(selectedInstruction == null) {
                    return false;
                }
                if (selectedInstruction.size() < requiredInstruction.minSelection
                        || selectedInstruction.size() > requiredInstruction.maxSelection) {
                    return false;
                }
            }
        }
        return true;
    }

    private View.OnClickListener submitInstructions() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before either leaving the activity or showing the
                // dialog.
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // When validation passes, an analytics event is tracked and the result is returned
                // with the disable flag false. Otherwise a one-button dialog appears and nothing
                // is returned.
                if (allRequiredOptionsSelected()) {
                    MixpanelManager mixpanelManager = new MixpanelManager(AddNotesActivity.this);
                    mixpanelManager.track("Added Order Note", null);
                    setResultAndCleanUp(false);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddNotesActivity.this)
                            .setTitle(R.string.not_all_instructions_selected_title)
                            .setMessage(R.string.not_all_instructions_selected_message)
                            .setPositiveButton(R.string.continue_adding_instructions, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        };
    }

    /**
     * Produces names like "JPEG_<yyyyMMdd_HHmmss>_<random digits>.jpg". createTempFile creates the
     * empty file on disk, and its random part keeps names unique even for two captures in the same
     * second. If the app pictures directory is null, createTempFile uses the system temp
     * directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName,  /* prefix */".jpg"         /* suffix */,
                storageDir      /* directory */
        );
    }


    private void resizeSavedPhoto() {

        // Reads the note at selectedPhotoNoteIndex, so this must run before the index is reset to
        // -1, as onActivityResult does. imageFileURI is used as a plain filesystem path both here
        // and below.
        CustomInstruction note = noteList.get(selectedPhotoNoteIndex);

        // Downsample the captured photo and write it back over the original file
        Bitmap bitmap = null;
        FileOutputStream out = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A sample size of 4 divides both width and height by 4. A 4000x3000 photo decodes to
        // 1000x750, which is 1/16 of the pixels.
        bmOptions.inSampleSize = 4;
        try {
            bitmap = BitmapFactory.decodeFile(note.imageFileURI, bmOptions);

            // Opening the stream truncates the original file. This is fine because the bitmap was
            // already decoded into memory, so the file is overwritten in place.
            out = new FileOutputStream(new File(note.imageFileURI));

            // JPEG quality is 100, so the file shrinks only through the downsampling.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when opening or compressing fails.
            // A failure to close is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
