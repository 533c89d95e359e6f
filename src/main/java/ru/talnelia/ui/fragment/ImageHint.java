/*
 * Four hint kinds, each holding the drawable resource id given in its declaration.
 */
package ru.talnelia.ui.fragment;

import ru.gibddrus.R;

public enum ImageHint {
    PDC(R.drawable.hpdc),
    STS(R.drawable.hsts),
    POST(R.drawable.hpost),
    UIN(R.drawable.huin);

    int iconRes;
    ImageHint(int idRes) {
        iconRes = idRes;
    }
}
