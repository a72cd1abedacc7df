// Stand-in for the utilslib library's button listener, which no registry serves.
package com.fenvarix.utilslib.interfaces;

public interface CustomDialogButtonClicksListener {
    void positiveButtonClick();

    void negativeButtonClick();
}
