/*
 * Edits one text sticker through an input field, panels for font, text colour and background
 * colour, an alignment toggle and an OK button. When arguments are present, onCreateView copies
 * the "text_data" argument into textData, or builds a default placed in the upper third of the
 * screen. Every listener then changes textData: the watcher writes the text, the grids set the
 * font and colours, the seek bars set the alphas and the align button cycles the alignment.
 * showPanel shows at most one panel and, through setIconState, highlights the matching toolbar
 * icon. OK passes textData to the listener set by setTextListener unless the text is empty or
 * still the "Preview Text" placeholder.
 */
package app.ui.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garreza.photo.widgets.collage.TextStickerEditText;

import app.ui.editor.adapter.ColorAdapter;
import app.ui.editor.adapter.FontAdapter;
import app.common.DialogUtils;
import app.ui.editor.model.text.TextData;
import app.common.ui.drawing.sticker.text.FontUtils;
import app.common.ui.drawing.sticker.text.PaintUtils;
import beautyroom.beauty.body.photoeditor.R;

import java.io.IOException;

public class TextFragment extends Fragment {
    /**
     * Current alignment index. The align button increments it, and setAlignment stores it back
     * reduced modulo 3.
     */
    public int alignment = 0;
    public ImageView alignButton;
    public ImageView colorButton;
    public ImageView bgColorButton;
    public TextStickerEditText editText;
    // define fonts.
    public String[] fontNames;
    public FontAdapter fontAdapter = null;
    public GridView fontGrid, colorGrid, bgColorGrid;
    /**
     * Working sticker data filled through copyFrom in onCreateView. All of the panels write into
     * it, and OK hands it to textListener.
     */
    public TextData textData;
    public View colorContainer, bgColorContainer;
    public ImageView fontButton;
    public ImageView keyboardButton, okButton;
    public Activity activity;
    public View.OnClickListener clickListener = new ControlClickListener();
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
    /**
     * Toolbar buttons stored at the indices given by OPEN_KEYBOARD through OPEN_BG_COLOR.
     */
    public View buttons[] = new View[4];
    public TextSubmitListener textListener;

    /**
     * Panel codes shared by showPanel, setIconState and the click listener; each code is also an
     * index into buttons.
     */
    private static final int OPEN_KEYBOARD = 0;
    private static final int OPEN_FONT = 1;
    private static final int OPEN_COLOR = 2;
    private static final int OPEN_BG_COLOR = 3;
    /**
     * The unselected icon for the current alignment. setIconState puts it back on the align button
     * whenever a panel is chosen.
     */
    public int alignIcon = R.drawable.ic_paragraph;

    public TextFragment() {
    }

    public void refreshIcons(int idx) {
        setIconState(idx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_canvas_texview, container, false);

        activity = getActivity();

        SeekBar textColorOpacity = view.findViewById(R.id.seekbar_text_color_opacity);
        textColorOpacity.setOnSeekBarChangeListener(seekListener);

        SeekBar textBgColorOpacity = view.findViewById(R.id.seekbar_text_background_color_opacity);
        textBgColorOpacity.setOnSeekBarChangeListener(seekListener);

        keyboardButton = view.findViewById(R.id.text_lib_keyboard);
        fontButton = view.findViewById(R.id.text_lib_font);
        colorButton = view.findViewById(R.id.text_lib_color);
        bgColorButton = view.findViewById(R.id.text_lib_bg_color);
        alignButton = view.findViewById(R.id.text_lib_align);
        okButton = view.findViewById(R.id.text_lib_ok);

        buttons[0] = keyboardButton;
        buttons[1] = fontButton;
        buttons[2] = colorButton;
        buttons[3] = bgColorButton;

        keyboardButton.setOnClickListener(clickListener); // open keyboard set
        fontButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        bgColorButton.setOnClickListener(clickListener);
        alignButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        editText = view.findViewById(R.id.text_lib_edittext);

        // Suggestions are switched off on top of the input type set by the layout.
        editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        Bundle args = getArguments();
        if (args != null) {
            TextData data = (TextData) args.getSerializable("text_data");
            if (data == null) {
                // Without passed data, a new TextData is built using the font size taken from the
                // dimension resource.
                data = new TextData(activity.getResources().getDimension(R.dimen.myFontSize));
                float screenWidth = getResources().getDisplayMetrics().widthPixels;
                float screenHeight = getResources().getDisplayMetrics().heightPixels;
                Rect bounds = new Rect();
                String previewText = "Preview Text";
                data.paint.getTextBounds(previewText, 0, previewText.length(), bounds);
                int textWidth = bounds.width();
                // The width of "Preview Text" centres the text horizontally. For example, a screen
                // 1080 wide and a text width of 301 give 301/2 = 150 in integer division, so x =
                // 540 - 150 = 390. A screen 1920 high gives y = 640.
                data.x = (screenWidth / 2.0f) - (textWidth / 2);
                data.y = (screenHeight / 3.0f);
                // The watcher is attached later, so clearing the field here does not write to
                // textData.
                editText.setText("");
                textData = new TextData();
                textData.copyFrom(data);
            } else {
                textData = new TextData();
                textData.copyFrom(data);
                // The placeholder is stored in textData.text for empty input, so it is not copied
                // into the field here.
                if (!textData.text.equals("Preview Text")) {
                    editText.setText(textData.text, TextView.BufferType.EDITABLE);
                }
                // The alignment is read back from the paint, so the field's gravity and the align
                // icon match the passed data.
                setAlignment(PaintUtils.getAlignment(textData.paint));
                editText.setTextColor(textData.paint.getColor());
                editText.setText(textData.text);
                // The stored font path is applied again to textData. The field keeps its current
                // typeface if the lookup returns null.
                if (textData.getFontPath() != null) {
                    textData.setFont(textData.getFontPath(), activity);
                    Typeface typeface = FontUtils.getTypeface(activity, textData.getFontPath());
                    if (typeface != null)
                        editText.setTypeface(typeface);
                }

                // The seek bar listener is already attached and ignores fromUser, so a change of
                // progress here writes the same alpha back into textData.
                textBgColorOpacity.setProgress(textData.getBackgroundAlpha());
                textColorOpacity.setProgress(textData.paint.getAlpha());
                editText.setBackgroundColor(textData.getBackgroundColor());
            }

        }

        // color
        colorContainer = view.findViewById(R.id.gridViewColorContainer);
        bgColorContainer = view.findViewById(R.id.gridViewBackgroundColorContainer);
        fontGrid = view.findViewById(R.id.gridview_font);
        try {
            // Fonts are listed from the "font_text" asset folder; if listing fails, fontNames
            // stays null and a message is shown.
            fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.showMessage(getContext(), "Không load được fonts");
        }

        fontAdapter = new FontAdapter(activity, R.layout.item_row_text_sticker, fontNames);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same "font_text/"-prefixed path goes to both the field and textData, so
                // getFontPath can later restore the font.
                Typeface typeFace = FontUtils.getTypeface(activity, "font_text/" + fontNames[position]);
                if (typeFace != null) {
                    editText.setTypeface(typeFace);
                }
                textData.setFont("font_text/" + fontNames[position], activity);

            }
        });

        final RelativeLayout textLibContainer = view.findViewById(R.id.text_lib_container);
        final RelativeLayout rootLayout = view.findViewById(R.id.text_lib_main_layout);

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root height minus the visible frame height is the height hidden by the
                // keyboard. For example, a root of 1900 and a visible frame of 1100 give 800,
                // which is over 150, so the container is resized to 800.
                int heightDiff = rootLayout.getHeight();
                Rect visibleFrame = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
                heightDiff -= (visibleFrame.bottom - visibleFrame.top); // what remains is the height covered by the keypad
                // visibleFrame.bottom is not constant! changes when keypad is shown/hidden

                if (heightDiff > 150 && textLibContainer.getLayoutParams().height != heightDiff) { //keypad shown
                    // resize the container to the keypad height
                    textLibContainer.getLayoutParams().height = heightDiff;
                    // The height is changed only when it differs, which stops the layout pass this
                    // triggers from resizing again.
                    textLibContainer.requestLayout();
                }
            }
        });
        // Focus is requested before showSoftInput below, which targets this field.
        editText.requestFocus();
        editText.addTextChangedListener(new TextChangeWatcher());
        editText.setFocusableInTouchMode(true);


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting a finger on the field returns to the keyboard panel. Returning false
                // lets the field still handle the touch for the cursor and keyboard.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    showPanel(OPEN_KEYBOARD);
                }
                return false;
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);

        // background
        bgColorGrid = view.findViewById(R.id.gridViewBackgroundColor);

        bgColorGrid.setAdapter(new ColorAdapter(activity, TextData.backgroundColors));
        bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                // The field shows textData.getBackgroundColor() rather than the raw grid value, so
                // it matches what textData holds.
                textData.setBackgroundColor((Integer) bgColorGrid.getItemAtPosition(index));
                editText.setBackgroundColor(textData.getBackgroundColor());


            }
        });

        colorGrid = view.findViewById(R.id.gridViewColor);

        colorGrid.setAdapter(new ColorAdapter(activity, -1));
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                // setTextColor returns the colour that is applied to the field, keeping the field
                // and textData in step.
                editText.setTextColor(textData.setTextColor((Integer) colorGrid.getItemAtPosition(index)));

            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setTextListener(TextSubmitListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The keyboard is toggled and then shown only if the fragment is already visible at this
        // point.
        if (isVisible()) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);

            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * An unknown idx returns before any icon changes. Otherwise exactly one of the four panel
     * icons gets its selected form, and the align button drops back to its unselected alignIcon.
     */
    public final void setIconState(final int idx) {

        int keyboard = R.drawable.ic_keyboard;
        int font = R.drawable.ic_font;
        int color = R.drawable.ic_color;
        int bgColor = R.drawable.ic_text_bg_color;

        switch (idx) {
            case OPEN_KEYBOARD:
                keyboard = R.drawable.ic_keybroad_sel;
                break;
            case OPEN_FONT:
                font = R.drawable.ic_font_sel;
                break;
            case OPEN_COLOR:
                color = R.drawable.ic_color_sel;
                break;
            case OPEN_BG_COLOR:
                bgColor = R.drawable.ic_text_bg_color_sel;
                break;
            default:
                return;
        }
        keyboardButton.setImageResource(keyboard);
        fontButton.setImageResource(font);
        colorButton.setImageResource(color);
        bgColorButton.setImageResource(bgColor);
        alignButton.setImageResource(alignIcon);
    }

    /**
     * 0 is left, 1 is centre, 2 is right; any other value falls back to left.
     */
    public void setAlignment(int alignment) {
        // The value is stored as given; the click listener passes alignment % 3, so this field
        // stays in the 0 to 2 range from there on.
        this.alignment = alignment;
        int gravity = Gravity.LEFT;
        Paint.Align align = Paint.Align.LEFT;
        int selectedIcon = R.drawable.ic_paragraph_left_sel;
        alignIcon = R.drawable.ic_paragraph_left;
        if (alignment == 1) {
            align = Paint.Align.CENTER;
            gravity = Gravity.CENTER;
            selectedIcon = R.drawable.ic_paragraph_center_sel;
            alignIcon = R.drawable.ic_paragraph_center;
        }
        if (alignment == 2) {
            align = Paint.Align.RIGHT;
            gravity = Gravity.RIGHT;
            selectedIcon = R.drawable.ic_paragraph_right_sel;
            alignIcon = R.drawable.ic_paragraph_right;
        }
        this.editText.setGravity(gravity);
        this.textData.paint.setTextAlign(align);
        // The align button alone shows its selected icon, and the four panel buttons are reset to
        // unselected. alignIcon keeps the unselected form for setIconState.
        alignButton.setImageResource(selectedIcon);

        keyboardButton.setImageResource(R.drawable.ic_keyboard);
        fontButton.setImageResource(R.drawable.ic_font);
        colorButton.setImageResource(R.drawable.ic_color);
        bgColorButton.setImageResource(R.drawable.ic_text_bg_color);
    }

    /**
     * OPEN_KEYBOARD hides all three panels so the keyboard area is free. Any code outside the four
     * constants changes nothing.
     */
    public void showPanel(int idx) {
        switch (idx) {
            case OPEN_KEYBOARD:
                fontGrid.setVisibility(View.GONE);
                colorContainer.setVisibility(View.GONE);
                bgColorContainer.setVisibility(View.GONE);
                refreshIcons(OPEN_KEYBOARD);
                break;
            case OPEN_FONT:
                fontGrid.setVisibility(View.VISIBLE);
                colorContainer.setVisibility(View.GONE);
                bgColorContainer.setVisibility(View.GONE);
                refreshIcons(OPEN_FONT);
                break;
            case OPEN_COLOR:
                fontGrid.setVisibility(View.GONE);
                colorContainer.setVisibility(View.VISIBLE);
                bgColorContainer.setVisibility(View.GONE);
                refreshIcons(OPEN_COLOR);
                break;
            case OPEN_BG_COLOR:
                fontGrid.setVisibility(View.GONE);
                colorContainer.setVisibility(View.GONE);
                bgColorContainer.setVisibility(View.VISIBLE);
                refreshIcons(OPEN_BG_COLOR);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The adapter's typeface entries are cleared and the list is dropped, so the adapter holds
        // none of them after the fragment is destroyed.
        if (fontAdapter != null) {
            if (fontAdapter.typefaces != null) {
                for (int i = 0, len = fontAdapter.typefaces.size(); i < len; i++) {
                    fontAdapter.typefaces.set(i, null);
                }
            }
            fontAdapter.typefaces = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the field each time the fragment resumes, so typing goes there.
        this.editText.requestFocus();
    }

    public interface TextSubmitListener {
        void onTextSubmitted(TextData result);
    }

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_color_opacity) {
                // Progress is applied only within 0 to 255, the range Paint accepts for alpha.
                if (progress >= 0 && progress <= 255) {
                    textData.paint.setAlpha(progress);
                    // The field is refreshed from paint.getColor(), so the new alpha shows in the
                    // text colour.
                    editText.setTextColor(textData.paint.getColor());
                }
            } else if (id == R.id.seekbar_text_background_color_opacity) {
                if (progress >= 0 && progress <= 255) {
                    textData.setBackgroundAlpha(progress);
                    editText.setBackgroundColor(textData.getBackgroundColor());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class ControlClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int type = 0;
            int id = view.getId();
            if (id == R.id.text_lib_keyboard) {
                type = OPEN_KEYBOARD;
                showPanel(type);
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only the keyboard button toggles the keyboard; the font, colour and background
                // buttons hide it before opening their panel.
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
            } else if (id == R.id.text_lib_font) {
                type = OPEN_FONT;
                DialogUtils.hideKeyboard(getActivity());
                showPanel(type);
            } else if (id == R.id.text_lib_color) {
                type = OPEN_COLOR;
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                showPanel(type);
            } else if (id == R.id.text_lib_bg_color) {
                type = OPEN_BG_COLOR;
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                showPanel(type);
            } else if (id == R.id.text_lib_align) {
                // The index cycles through 0, 1 and 2. For example, from 2 it becomes 3,
                // setAlignment(0) is called, and the field is stored as 0.
                alignment++;
                setAlignment(alignment % 3);
            } else if (id == R.id.text_lib_ok) {
                String result = textData.text;
                // Text that is empty or equal to the placeholder in any letter case is rejected
                // with a centred toast, and nothing is submitted.
                if (result.compareToIgnoreCase("Preview Text") == 0 || result.length() == 0) {
                    if (activity == null) {
                        activity = getActivity();
                    }
                    Toast toast = Toast.makeText(activity, getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                } else {
                    if (result.length() == 0) {
                        textData.text = "Preview Text";
                    } else {
                        textData.text = result;
                    }
                    // The listener is optional; the keyboard is hidden after submitting either
                    // way.
                    if (textListener != null) {
                        textListener.onTextSubmitted(textData);
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }
    }

    public class TextChangeWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input is stored as the "Preview Text" placeholder, which the OK button then
            // rejects.
            textData.text = s.toString().compareToIgnoreCase("") != 0 ? s.toString() : "Preview Text";
        }
    }
}
