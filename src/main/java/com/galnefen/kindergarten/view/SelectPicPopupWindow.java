/*
 * Declares a PopupWindow subclass that adds no behavior of its own.
 */
package com.galnefen.kindergarten.view;

import android.widget.PopupWindow;

public class SelectPicPopupWindow extends PopupWindow {
}
