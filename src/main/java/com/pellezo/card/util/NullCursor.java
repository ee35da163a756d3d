package com.pellezo.card.util;

import android.database.MatrixCursor;

/** An empty cursor, standing for a query that could not be made (e.g. without permission). */
public class NullCursor extends MatrixCursor {

    public NullCursor() {
        super(new String[0]);
    }
}
