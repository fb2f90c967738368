package com.afollestad.materialdialogs;

/** Stand-in for Material Dialogs' DialogAction (not the real library): which button was clicked. */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
