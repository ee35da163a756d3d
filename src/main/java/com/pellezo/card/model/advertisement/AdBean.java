package com.pellezo.card.model.advertisement;

import java.io.Serializable;

/** A splash advertisement (Gson from the server's JSON). */
public class AdBean implements Serializable {
    private String advPic;
    private String advPicLink;

    public String getAdvPic() { return advPic; }
    public String getAdvPicLink() { return advPicLink; }
}
