/*
 * Extends the framework AlertDialog, which the library's MaterialDialog does not, so the look and
 * button layout are the platform's. show() maps only the title, the message, one custom view or
 * else a plain EditText, and three buttons with their callbacks onto AlertDialog calls.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * Stand-in for Material Dialogs' MaterialDialog (not the real library): a framework AlertDialog
 * built from the few Builder options the app uses.
 */
public class MaterialDialog extends AlertDialog {

    /** Called when a button is clicked. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Called with the input text when the positive button is clicked. */
    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private EditText inputEditText;

    protected MaterialDialog(Context context) {
        super(context);
    }

    /** The dialog's input field, or null when it has none. */
    public EditText getInputEditText() {
        return inputEditText;
    }

    /** Collects the options, then show() builds and shows the dialog. */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence neutralText;
        private CharSequence negativeText;
        private int inputType = -1;
        private boolean hasInput;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;
        private int customViewRes;
        private boolean hasCustomView;
        private boolean wrapInScrollView;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private SingleButtonCallback onNeutral;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder neutralText(int textRes) {
            this.neutralText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.hasInput = true;
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.hasCustomView = true;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /** Builds, shows and returns the dialog. */
        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (content != null) {
                dialog.setMessage(content);
            }
            if (hasCustomView) {
                View view = LayoutInflater.from(dialog.getContext()).inflate(customViewRes, null);
                if (wrapInScrollView) {
                    ScrollView scrollView = new ScrollView(dialog.getContext());
                    scrollView.addView(view);
                    view = scrollView;
                }
                dialog.setView(view);
            } else if (hasInput) {
                EditText editText = new EditText(dialog.getContext());
                if (inputType != -1) {
                    editText.setInputType(inputType);
                }
                editText.setHint(inputHint);
                if (inputPrefill != null) {
                    editText.setText(inputPrefill);
                }
                dialog.inputEditText = editText;
                dialog.setView(editText);
            }
            CharSequence positive = positiveText;
            if (positive == null && hasInput) {
                positive = context.getText(android.R.string.ok);
            }
            if (positive != null) {
                dialog.setButton(BUTTON_POSITIVE, positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (hasInput && inputCallback != null && dialog.inputEditText != null) {
                            inputCallback.onInput(dialog, dialog.inputEditText.getText());
                        }
                        if (onPositive != null) {
                            onPositive.onClick(dialog, DialogAction.POSITIVE);
                        }
                    }
                });
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onNeutral != null) {
                            onNeutral.onClick(dialog, DialogAction.NEUTRAL);
                        }
                    }
                });
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onNegative != null) {
                            onNegative.onClick(dialog, DialogAction.NEGATIVE);
                        }
                    }
                });
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            dialog.show();
            return dialog;
        }
    }
}
